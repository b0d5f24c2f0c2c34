package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates data sets and keeps the cached ones of this process by id.
 */
public class Algo {

	private static final Map<String, CachedDataSet> cached = new ConcurrentHashMap<>();

	public static Algo create(String algoKey) {
		return new Algo();
	}

	public DataSet createDataSet(Iterator<Object[]> rows, RowMeta rowMeta) {
		List<Object[]> list = new ArrayList<>();
		rows.forEachRemaining(list::add);
		return new MemoryDataSet(rowMeta, list);
	}

	static CachedDataSet cache(RowMeta rowMeta, List<Object[]> rows, CacheHint hint) {
		CachedDataSet ds = new CachedDataSet(UUID.randomUUID().toString(), rowMeta, rows, hint);
		cached.put(ds.getCacheId(), ds);
		return ds;
	}

	/** The cached data set of that id; it is gone once unread for longer than its hint's timeout. */
	public static CachedDataSet getCacheDataSet(String cacheId) {
		CachedDataSet ds = cacheId == null ? null : cached.get(cacheId);
		if (ds == null || !ds.touch()) {
			if (ds != null) {
				cached.remove(cacheId);
			}
			throw new AlgoException("Cache dataset not found or timed out: " + cacheId);
		}
		return ds;
	}
}
