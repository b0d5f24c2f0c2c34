package kd.bos.entity.property;

/**
 * A field that can hold a primary key.
 */
public class PKFieldProp extends FieldProp {
}
