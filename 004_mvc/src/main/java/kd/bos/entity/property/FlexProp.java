package kd.bos.entity.property;

/**
 * A reference to a combination of flexible dimension values.
 */
public class FlexProp extends BasedataProp {
}
