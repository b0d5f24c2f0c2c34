package kd.bos.entity.property;

/**
 * A price, its precision from a currency field.
 */
public class PriceProp extends DecimalProp {
}
