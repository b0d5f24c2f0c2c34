/*
 * A report column whose values come from a fixed map of value keys to localized captions, returned
 * as held.
 */
package kd.bos.entity.report;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ComboReportColumn extends ReportColumn {

	private static final long serialVersionUID = 1L;
	private Map<String, LocaleString> comboItems;

	/** The values with their captions. */
	public Map<String, LocaleString> getComboItems() {
		return comboItems;
	}
}
