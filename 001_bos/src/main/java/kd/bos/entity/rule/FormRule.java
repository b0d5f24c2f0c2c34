package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule of a form's metadata, with its actions for a true and for a false condition.
 */
public class FormRule extends AbstractRule {

	private List<RuleAction> trueActions = new ArrayList<>();
	private List<RuleAction> falseActions = new ArrayList<>();

	public void setTrueActions(List<RuleAction> trueActions) {
		this.trueActions = trueActions;
	}

	public void setFalseActions(List<RuleAction> falseActions) {
		this.falseActions = falseActions;
	}

	@Override
	public List<RuleAction> getActions(boolean conditionResult) {
		return conditionResult ? trueActions : falseActions;
	}
}
