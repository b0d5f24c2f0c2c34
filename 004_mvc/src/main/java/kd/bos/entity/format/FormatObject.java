package kd.bos.entity.format;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * A user's way of writing numbers: decimal and grouping symbols.
 */
public class FormatObject {

	private final char decimalSymbol;
	private final char groupingSymbol;

	public FormatObject(char decimalSymbol, char groupingSymbol) {
		this.decimalSymbol = decimalSymbol;
		this.groupingSymbol = groupingSymbol;
	}

	/**
	 * The number with all its decimals, its integer part grouped by thousands.
	 */
	public String format(BigDecimal value) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator(decimalSymbol);
		symbols.setGroupingSeparator(groupingSymbol);
		DecimalFormat format = new DecimalFormat("#,##0", symbols);
		format.setMinimumFractionDigits(Math.max(value.scale(), 0));
		format.setMaximumFractionDigits(Math.max(value.scale(), 0));
		return format.format(value);
	}
}
