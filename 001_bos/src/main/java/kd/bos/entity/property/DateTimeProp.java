/*
 * A field holding java.util.Date values; its unset value stays null.
 */
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {

	public DateTimeProp() {
		setPropertyType(java.util.Date.class);
	}
}
