/*
 * A Boolean field whose unset value is FALSE rather than null.
 */
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {

	public BooleanProp() {
		setPropertyType(Boolean.class);
	}

	@Override
	public Object getDefaultValue() {
		return Boolean.FALSE;
	}
}
