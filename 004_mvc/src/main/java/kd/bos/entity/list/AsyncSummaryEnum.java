package kd.bos.entity.list;

/**
 * How a total computed in the background ended, where it did not end normally.
 */
public enum AsyncSummaryEnum {
	TIMEOUT
}
