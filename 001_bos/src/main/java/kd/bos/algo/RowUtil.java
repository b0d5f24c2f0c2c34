package kd.bos.algo;

public class RowUtil {

	public static Object[] toArray(Row row) {
		return row.values().clone();
	}

	/** A row that keeps its values after its data set has moved on or closed. */
	public static Row persist(Row row) {
		return new Row(row.getRowMeta(), toArray(row));
	}
}
