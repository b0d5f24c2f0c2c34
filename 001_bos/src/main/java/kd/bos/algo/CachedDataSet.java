package kd.bos.algo;

import java.util.List;

/**
 * Rows kept in process under a cache id, read a range at a time (Algo.getCacheDataSet).
 */
public class CachedDataSet {

	private final String cacheId;
	private final RowMeta rowMeta;
	private final List<Object[]> rows;
	private final long timeoutMillis;
	private volatile long lastRead = System.currentTimeMillis();

	CachedDataSet(String cacheId, RowMeta rowMeta, List<Object[]> rows, CacheHint hint) {
		this.cacheId = cacheId;
		this.rowMeta = rowMeta;
		this.rows = rows;
		this.timeoutMillis = hint.getTimeoutMillis();
	}

	public String getCacheId() {
		return cacheId;
	}

	public RowMeta getRowMeta() {
		return rowMeta;
	}

	public int getRowCount() {
		return rows.size();
	}

	/** The rows from start on, at most length of them. */
	public DataSet toDataSet(int start, int length) {
		int from = Math.min(Math.max(start, 0), rows.size());
		return new MemoryDataSet(rowMeta, rows.subList(from, Math.min(rows.size(), from + Math.max(length, 0))));
	}

	boolean touch() {
		long now = System.currentTimeMillis();
		if (now - lastRead > timeoutMillis) {
			return false;
		}
		lastRead = now;
		return true;
	}
}
