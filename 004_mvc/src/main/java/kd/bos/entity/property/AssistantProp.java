package kd.bos.entity.property;

/**
 * A reference to an item of an assistant data group.
 */
public class AssistantProp extends BasedataProp {
}
