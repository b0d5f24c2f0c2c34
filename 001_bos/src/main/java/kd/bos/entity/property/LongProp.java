package kd.bos.entity.property;

public class LongProp extends FieldProp {

	public LongProp() {
		setPropertyType(Long.class);
	}
}
