/*
 * Holds two flags fixed at construction. EntityMetadataCache fills them from the metadata keys
 * controlFunction and anonymousUserControl, and an absent key gives false.
 */
package kd.bos.entity;

/**
 * Which permission checks an entity is under.
 */
public class PermissionControlType implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean controlFunction;
	private final boolean anonymousUserControl;

	public PermissionControlType(boolean controlFunction, boolean anonymousUserControl) {
		this.controlFunction = controlFunction;
		this.anonymousUserControl = anonymousUserControl;
	}

	public boolean isControlFunction() {
		return controlFunction;
	}

	public boolean isAnonymousUserControl() {
		return anonymousUserControl;
	}
}
