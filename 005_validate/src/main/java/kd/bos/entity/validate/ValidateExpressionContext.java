package kd.bos.entity.validate;

import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.formula.RowDataModel;

/**
 * The context a validator evaluates a rule expression in: a row of its data.
 */
public class ValidateExpressionContext extends ExpressionContext {

	public ValidateExpressionContext(RowDataModel rowDataModel, ValidateContext validateContext) {
		super(rowDataModel);
	}
}
