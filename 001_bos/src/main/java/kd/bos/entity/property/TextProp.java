/*
 * A field property that holds String values and can be marked as a password.
 */
package kd.bos.entity.property;

public class TextProp extends FieldProp {

	private boolean password;

	public TextProp() {
		setPropertyType(String.class);
	}

	public void setPassword(boolean password) {
		this.password = password;
	}
}
