package kd.bos.entity.property;

import java.util.List;

import kd.bos.entity.rule.AbstractRule;

/**
 * A field that brings rules of its own.
 */
public interface IFieldRuleHandle {

	List<AbstractRule> getFieldRules(FieldRuleArgs args);
}
