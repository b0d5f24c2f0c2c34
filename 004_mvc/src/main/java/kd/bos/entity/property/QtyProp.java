package kd.bos.entity.property;

/**
 * A quantity, its precision from a unit field.
 */
public class QtyProp extends DecimalProp {
}
