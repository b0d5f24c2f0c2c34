package kd.bos.utils;

/**
 * Kinds of security records.
 */
public enum SecurityTypeEnum {
	OVERPERMISSION
}
