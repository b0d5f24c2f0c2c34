package kd.bos.entity.datamodel;

/**
 * What makes form rules run.
 */
public enum RaiseEventType {
	Initialized, FieldChanged, ItemAdded
}
