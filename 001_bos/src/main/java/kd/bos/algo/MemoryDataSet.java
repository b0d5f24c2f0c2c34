package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

/**
 * A data set over rows held in memory.
 */
public class MemoryDataSet implements DataSet {

	private final RowMeta rowMeta;
	private final List<Object[]> rows;
	private int next;

	public MemoryDataSet(RowMeta rowMeta, List<Object[]> rows) {
		this.rowMeta = rowMeta;
		this.rows = rows;
	}

	@Override
	public RowMeta getRowMeta() {
		return rowMeta;
	}

	@Override
	public boolean hasNext() {
		return next < rows.size();
	}

	@Override
	public Row next() {
		return new Row(rowMeta, rows.get(next++));
	}

	@Override
	public Iterator<Row> iterator() {
		return this;
	}

	@Override
	public void close() {
		next = rows.size();
	}
}
