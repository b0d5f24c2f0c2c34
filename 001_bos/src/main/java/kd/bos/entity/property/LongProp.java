/*
 * A field property that holds Long values and can serve as a primary key.
 */
package kd.bos.entity.property;

public class LongProp extends PKFieldProp {

	public LongProp() {
		setPropertyType(Long.class);
	}
}
