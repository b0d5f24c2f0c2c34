package kd.bos.entity.property;

/**
 * A reference to a base data object whose entity another field names.
 */
public class ItemClassProp extends BasedataProp {
}
