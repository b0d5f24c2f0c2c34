/*
 * A date field that keeps the java.util.Date type set by its parent.
 */
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {
}
