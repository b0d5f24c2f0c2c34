package kd.bos.report;

import java.io.Serializable;

/**
 * A row picked in a report list: the list control, the row and the entity of its rows.
 */
public class ReportSelectedRow implements Serializable {

	private static final long serialVersionUID = 1L;
	private String ctrlId;
	private int rowIndex;
	private String entityId;

	public String getCtrlId() {
		return ctrlId;
	}

	public void setCtrlId(String ctrlId) {
		this.ctrlId = ctrlId;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
}
