package kd.bos.entity.rule;

import java.util.Comparator;

/**
 * The order in which a container runs the rules of one event.
 */
public interface IRuleCompariseon extends Comparator<AbstractRule> {
}
