/*
 * Wraps a data set as a forward-only cursor: next() moves to the following row and getObject reads
 * a column of it.
 */
package kd.bos.entity.report;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

/**
 * Rows of a report result, read one after the other.
 */
public class ReportRowSet {

	private final DataSet dataSet;
	private Row row;

	public ReportRowSet(DataSet dataSet) {
		this.dataSet = dataSet;
	}

	public boolean next() {
		row = dataSet.hasNext() ? dataSet.next() : null;
		return row != null;
	}

	public boolean containsColumn(String name) {
		return dataSet.getRowMeta().getField(name, false) != null;
	}

	public Object getObject(String name) {
		// Row is null before the first next() and after next() returns false, so reading then
		// throws NullPointerException.
		return row.get(name);
	}
}
