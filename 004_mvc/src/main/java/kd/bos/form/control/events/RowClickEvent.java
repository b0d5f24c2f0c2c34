package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * A click on a row of a grid: the row number from 1 (as the rows' fseq), -1 for none.
 */
public class RowClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private final int row;

	public RowClickEvent(Object source, int row) {
		super(source);
		this.row = row;
	}

	public int getRow() {
		return row;
	}
}
