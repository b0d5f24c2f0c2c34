package kd.bos.entity.property;

/**
 * An amount; its totals are kept apart per value of its currency field.
 */
public class AmountProp extends DecimalProp {

	private String currencyField;

	public String getCurrencyField() {
		return currencyField;
	}

	public void setCurrencyField(String currencyField) {
		this.currencyField = currencyField;
	}
}
