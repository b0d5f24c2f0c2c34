package kd.bos.form.rule;

import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.rule.IRuleExecuteContext;
import kd.bos.entity.rule.RuleAction;
import kd.bos.form.IFormView;

/**
 * Runs rule actions on a form view: "visible" shows or hides the fields, "enable" unlocks or locks
 * them, on the row of an entry rule.
 */
public class FormRuleExecuteContext implements IRuleExecuteContext {

	private final IFormView view;

	public FormRuleExecuteContext(IFormView view) {
		this.view = view;
	}

	@Override
	public void execute(RuleAction action, RowDataEntity row) {
		String[] keys = action.getKeys().toArray(new String[0]);
		if ("visible".equals(action.getType())) {
			view.setVisible(action.isValue(), keys);
		} else if ("enable".equals(action.getType())) {
			view.setEnable(action.isValue(), row.getDataEntity().getParent() == null ? -1 : row.getRowIndex(), keys);
		}
	}
}
