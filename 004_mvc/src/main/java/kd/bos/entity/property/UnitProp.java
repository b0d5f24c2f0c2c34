package kd.bos.entity.property;

/**
 * A reference to a unit of measure.
 */
public class UnitProp extends BasedataProp {
}
