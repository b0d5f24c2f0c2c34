package kd.bos.entity.property;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.rule.AbstractRule;

/**
 * A field of an entity; the metadata names its class by simple name. Its rules are kept by the bill
 * status they run in.
 */
public class FieldProp extends DynamicProperty implements IFieldRuleHandle {

	private String privacy;
	private final Map<String, List<AbstractRule>> rules = new HashMap<>();

	public FieldProp() {
		setPropertyType(String.class);
	}

	/** "encrypt" for a field stored encrypted, "desensitize" for one shown masked, else null. */
	public String getPrivacy() {
		return privacy;
	}

	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}

	public Map<String, List<AbstractRule>> getRules() {
		return rules;
	}

	@Override
	public List<AbstractRule> getFieldRules(FieldRuleArgs args) {
		return rules.getOrDefault(args.getBillStatus(), Collections.emptyList());
	}
}
