package kd.bos.entity.rule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A rule of an entity: a condition evaluated on each row of its source entity, and the actions run
 * when it holds or not.
 */
public abstract class AbstractRule {

	private String source;
	private String preCondition;
	private Set<String> depFldSet = new HashSet<>();

	/** The entity whose rows the rule runs on. */
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/** An expression of the platform's expression language. */
	public String getPreCondition() {
		return preCondition;
	}

	public void setPreCondition(String preCondition) {
		this.preCondition = preCondition;
	}

	/** The fields whose change raises the rule. */
	public Set<String> getDepFldSet() {
		return depFldSet;
	}

	public void setDepFldSet(Set<String> depFldSet) {
		this.depFldSet = depFldSet;
	}

	public abstract List<RuleAction> getActions(boolean conditionResult);
}
