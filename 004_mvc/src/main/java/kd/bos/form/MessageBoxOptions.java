package kd.bos.form;

/**
 * The buttons of a message box.
 */
public enum MessageBoxOptions {
	None, OK, YesNo
}
