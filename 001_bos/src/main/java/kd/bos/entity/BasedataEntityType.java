package kd.bos.entity;

/**
 * A base data entity, whose objects are known by a number.
 */
public class BasedataEntityType extends MainEntityType {

	private String numberProperty;

	public BasedataEntityType(String name) {
		super(name);
	}

	public String getNumberProperty() {
		return numberProperty;
	}

	public void setNumberProperty(String numberProperty) {
		this.numberProperty = numberProperty;
	}
}
