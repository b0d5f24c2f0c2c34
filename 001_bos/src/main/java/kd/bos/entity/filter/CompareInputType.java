package kd.bos.entity.filter;

/**
 * How the value of a compare type is entered.
 */
public enum CompareInputType {
	Text, Number, Date, Select, None
}
