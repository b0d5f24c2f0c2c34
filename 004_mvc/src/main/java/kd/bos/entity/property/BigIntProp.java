/*
 * A field whose property type is set to Long when it is built.
 */
package kd.bos.entity.property;

public class BigIntProp extends FieldProp {

	public BigIntProp() {
		setPropertyType(Long.class);
	}
}
