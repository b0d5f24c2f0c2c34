package kd.bos.entity.property;

/**
 * A field holding several of fixed values, joined by commas.
 */
public class MulComboProp extends ComboProp {
}
