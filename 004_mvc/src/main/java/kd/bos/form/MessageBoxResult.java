package kd.bos.form;

/**
 * The button a user pressed in a message box.
 */
public enum MessageBoxResult {
	Yes, No
}
