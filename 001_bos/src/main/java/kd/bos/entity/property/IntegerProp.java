/*
 * A field property that holds Integer values.
 */
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {

	public IntegerProp() {
		setPropertyType(Integer.class);
	}
}
