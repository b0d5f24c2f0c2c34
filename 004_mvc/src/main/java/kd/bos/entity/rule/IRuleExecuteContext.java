package kd.bos.entity.rule;

import kd.bos.entity.datamodel.RowDataEntity;

/**
 * Runs the actions of rules where they take effect.
 */
public interface IRuleExecuteContext {

	void execute(RuleAction action, RowDataEntity row);
}
