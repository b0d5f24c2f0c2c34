/*
 * Serves a list of rows through a single cursor, next, which hasNext, next and close move forward.
 * The copy, orderBy, groupBy and cache methods all start from rest, a fresh list of the rows past
 * the cursor, so they never reorder or change the list this data set reads.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A data set over rows held in memory.
 */
public class MemoryDataSet implements DataSet {

	private final RowMeta rowMeta;
	private final List<Object[]> rows;
	/**
	 * Index of the next row to return; rows before it count as read.
	 */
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
		// Past the end this throws IndexOutOfBoundsException from the list.
		return new Row(rowMeta, rows.get(next++));
	}

	@Override
	public Iterator<Row> iterator() {
		// Returns itself, so a second loop continues from the cursor rather than from the first
		// row.
		return this;
	}

	private List<Object[]> rest() {
		return new ArrayList<>(rows.subList(next, rows.size()));
	}

	@Override
	public DataSet copy() {
		return new MemoryDataSet(rowMeta, rest());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public DataSet orderBy(String[] fields) {
		// Starts as all-equal so each field can be chained with thenComparing; with no fields the
		// stable sort keeps the order.
		Comparator<Object[]> order = (a, b) -> 0;
		for (String item : fields) {
			String[] parts = item.trim().split("\\s+");
			int index = rowMeta.getFieldIndex(parts[0]);
			Comparator<Object[]> by = Comparator.comparing(row -> (Comparable) row[index],
					Comparator.nullsFirst(Comparator.naturalOrder()));
			// For {"amount desc", "name"}: amount descending, then name ascending; reversing a
			// desc field also moves its nulls to the end.
			order = order.thenComparing(parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? by.reversed() : by);
		}
		List<Object[]> sorted = rest();
		sorted.sort(order);
		return new MemoryDataSet(rowMeta, sorted);
	}

	@Override
	public GroupbyDataSet groupBy(String[] fields) {
		return new GroupbyDataSet(rowMeta, rest(), fields);
	}

	@Override
	public CachedDataSet cache(CacheHint hint) {
		return Algo.cache(rowMeta, rest(), hint);
	}

	@Override
	public void close() {
		// Moving the cursor to the end makes hasNext false and leaves rest empty.
		next = rows.size();
	}
}
