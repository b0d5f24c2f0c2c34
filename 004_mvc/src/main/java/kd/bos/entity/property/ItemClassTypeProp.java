package kd.bos.entity.property;

/**
 * The field naming which base data entity an item class field refers to; its value is that entity's
 * number.
 */
public class ItemClassTypeProp extends FieldProp {

	/**
	 * The metadata format keeps no list of item types beside the entity numbers the values hold, so a
	 * type rebuilt from it has nothing to restore.
	 */
	public void fixItemTypes() {
	}
}
