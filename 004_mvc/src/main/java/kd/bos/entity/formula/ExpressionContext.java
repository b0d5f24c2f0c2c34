package kd.bos.entity.formula;

/**
 * What an expression is evaluated on: the row whose fields it reads.
 */
public class ExpressionContext {

	private final RowDataModel rowDataModel;

	public ExpressionContext(RowDataModel rowDataModel) {
		this.rowDataModel = rowDataModel;
	}

	public RowDataModel getRowDataModel() {
		return rowDataModel;
	}
}
