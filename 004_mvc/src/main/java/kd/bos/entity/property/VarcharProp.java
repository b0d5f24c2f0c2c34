package kd.bos.entity.property;

/**
 * A text field that can hold a primary key.
 */
public class VarcharProp extends PKFieldProp {
}
