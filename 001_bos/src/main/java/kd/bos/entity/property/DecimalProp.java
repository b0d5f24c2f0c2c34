/*
 * A BigDecimal field. EntityMetadataCache fills controlPropName from the metadata key controlProp,
 * naming the field whose currency or unit governs it.
 */
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {

	private int scale;
	private String controlPropName;

	public DecimalProp() {
		setPropertyType(java.math.BigDecimal.class);
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/** The field whose currency or unit sets the precision. */
	public String getControlPropName() {
		return controlPropName;
	}

	public void setControlPropName(String controlPropName) {
		this.controlPropName = controlPropName;
	}
}
