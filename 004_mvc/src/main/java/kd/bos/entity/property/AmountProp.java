package kd.bos.entity.property;

/**
 * An amount, its precision from a currency field.
 */
public class AmountProp extends DecimalProp {
}
