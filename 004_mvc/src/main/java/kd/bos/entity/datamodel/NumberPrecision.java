/*
 * Holds a number with its display settings and renders it in getText: round to precision, format,
 * then prefix the sign. fastjson skips formatObject both ways and does not serialize getText, so
 * the JSON carries only precision, sign, showSign and result.
 */
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.entity.format.FormatObject;

/**
 * A number with the decimals, currency sign and format it is shown in.
 */
public class NumberPrecision {

	private int precision;
	private String sign;
	private boolean showSign;
	private BigDecimal result;
	private FormatObject formatObject;

	public NumberPrecision() {
	}

	public NumberPrecision(int precision, String sign, boolean showSign, BigDecimal result) {
		this.precision = precision;
		this.sign = sign;
		this.showSign = showSign;
		this.result = result;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public boolean isShowSign() {
		return showSign;
	}

	public void setShowSign(boolean showSign) {
		this.showSign = showSign;
	}

	public BigDecimal getResult() {
		return result;
	}

	public void setResult(BigDecimal result) {
		this.result = result;
	}

	@JSONField(serialize = false, deserialize = false)
	public FormatObject getFormatObject() {
		return formatObject;
	}

	@JSONField(serialize = false, deserialize = false)
	public void setFormatObject(FormatObject formatObject) {
		this.formatObject = formatObject;
	}

	/**
	 * The result rounded to the precision, in the format (plain without one), after the sign when it
	 * is shown.
	 */
	@JSONField(serialize = false)
	public String getText() {
		if (result == null) {
			return null;
		}
		// HALF_UP with precision 2 turns 1234.565 into 1234.57; precision -1 gives 1.23E+3, which
		// toPlainString prints as 1230.
		BigDecimal value = result.setScale(precision, RoundingMode.HALF_UP);
		String text = formatObject == null ? value.toPlainString() : formatObject.format(value);
		// The sign is prefixed only when showSign is set and a sign exists, for example "$" before
		// "1,234.57".
		return showSign && sign != null ? sign + text : text;
	}
}
