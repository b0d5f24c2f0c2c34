package kd.bos.dataentity;

/**
 * A value bound to a parameter of a SQL text.
 */
public class SqlParameter {
}
