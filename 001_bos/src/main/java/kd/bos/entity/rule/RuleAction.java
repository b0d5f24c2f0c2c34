package kd.bos.entity.rule;

import java.util.List;

/**
 * An action of a rule: its type ("visible" or "enable"), the field keys and the value to set.
 */
public class RuleAction {

	private String type;
	private List<String> keys;
	private boolean value;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<String> getKeys() {
		return keys;
	}

	public void setKeys(List<String> keys) {
		this.keys = keys;
	}

	public boolean isValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
