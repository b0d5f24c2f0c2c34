package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A field holding one of fixed values, each with its caption.
 */
public class ComboProp extends FieldProp {

	private Map<String, LocaleString> comboItems;

	public void setComboItems(Map<String, LocaleString> comboItems) {
		this.comboItems = comboItems;
	}
}
