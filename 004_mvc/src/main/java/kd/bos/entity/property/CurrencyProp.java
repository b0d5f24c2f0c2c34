package kd.bos.entity.property;

/**
 * A reference to a currency.
 */
public class CurrencyProp extends BasedataProp {
}
