/*
 * Pairs one row's values with its field list, so a value can be read by index or by a field name
 * matched without regard to case.
 */
package kd.bos.algo;

/**
 * One row of a data set.
 */
public class Row {

	private final RowMeta rowMeta;
	private final Object[] values;

	public Row(RowMeta rowMeta, Object[] values) {
		this.rowMeta = rowMeta;
		this.values = values;
	}

	public Object get(int index) {
		return values[index];
	}

	public Object get(String field) {
		// An unknown name throws AlgoException from RowMeta.
		return values[rowMeta.getFieldIndex(field)];
	}

	public String getString(String field) {
		Object value = get(field);
		return value == null ? null : value.toString();
	}

	public RowMeta getRowMeta() {
		return rowMeta;
	}

	public Object[] values() {
		// Returns the held array itself; RowUtil.toArray clones it.
		return values;
	}
}
