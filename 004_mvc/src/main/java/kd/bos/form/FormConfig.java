package kd.bos.form;

import java.util.List;

/**
 * The config of a form, from its metadata: its entity, its plugins and how many rules it has.
 */
public class FormConfig {

	private final String entityTypeId;
	private final List<String> plugins;
	private final int ruleCount;
	private final int kFlowRuleCount;

	FormConfig(String entityTypeId, List<String> plugins, int ruleCount, int kFlowRuleCount) {
		this.entityTypeId = entityTypeId;
		this.plugins = plugins;
		this.ruleCount = ruleCount;
		this.kFlowRuleCount = kFlowRuleCount;
	}

	public String getEntityTypeId() {
		return entityTypeId;
	}

	/** The class names of the form's plugins, in the order they are registered. */
	public List<String> getPlugins() {
		return plugins;
	}

	public int getRuleCount() {
		return ruleCount;
	}

	public int getKFlowRuleCount() {
		return kFlowRuleCount;
	}
}
