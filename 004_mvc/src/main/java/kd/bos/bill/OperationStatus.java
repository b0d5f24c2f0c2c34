package kd.bos.bill;

/**
 * The status a form is opened in.
 */
public enum OperationStatus {
	ADDNEW, EDIT, VIEW
}
