package kd.bos.entity.property;

public class TextProp extends FieldProp {

	public TextProp() {
		setPropertyType(String.class);
	}
}
