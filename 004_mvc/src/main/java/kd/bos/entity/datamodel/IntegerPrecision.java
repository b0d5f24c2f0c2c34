/*
 * Number precision for integers; the full constructor sets the format getText applies, which the
 * parent constructor leaves unset.
 */
package kd.bos.entity.datamodel;

import java.math.BigDecimal;

import kd.bos.entity.format.FormatObject;

public class IntegerPrecision extends NumberPrecision {

	public IntegerPrecision() {
	}

	public IntegerPrecision(int precision, String sign, boolean showSign, BigDecimal result, FormatObject formatObject) {
		super(precision, sign, showSign, result);
		setFormatObject(formatObject);
	}
}
