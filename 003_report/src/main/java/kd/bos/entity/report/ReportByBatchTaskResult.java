package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.MemoryDataSet;
import kd.bos.dataentity.Tuple;

/**
 * The result of a large report read in batches: the data set holds the first batch, the batch
 * info tells how to read the others, the load info which ones are read so far.
 */
public class ReportByBatchTaskResult extends ReportTaskResult {

	private static final long serialVersionUID = 1L;
	private final String pageId;
	private final ReportBatchQueryInfo batchQueryInfo;
	private final BatchLoadInfo batchLoadInfo = new BatchLoadInfo();

	public ReportByBatchTaskResult(String pageId, String resultId, List<AbstractReportColumn> columns,
			ReportBatchQueryInfo batchQueryInfo) {
		super(resultId, columns);
		this.pageId = pageId;
		this.batchQueryInfo = batchQueryInfo;
		batchLoadInfo.add(resultId);
	}

	public BatchLoadInfo getBatchLoadInfo() {
		return batchLoadInfo;
	}

	/**
	 * The index of the next batch to read for rows start to start + length, 0 when those are
	 * read already, -1 when every batch is read.
	 */
	public int needFetchMore(int start, int length) {
		if (start + length <= batchLoadInfo.loadedRowCount) {
			return 0;
		}
		int keyCount = Algo.getCacheDataSet(batchQueryInfo.getBatchByDataSetCacheId()).getRowCount();
		int perBatch = batchQueryInfo.getCountPerBatch();
		int next = batchLoadInfo.cacheIds.size();
		return next < (keyCount + perBatch - 1) / perBatch ? next : -1;
	}

	/**
	 * Adds the rows of a batch read (cacheId null for an empty one): how many, and whether the
	 * window still needs another batch.
	 */
	public Tuple<Integer, Boolean> addBatchData(int start, int length, int batchIndex, String cacheId) {
		int count = batchLoadInfo.add(cacheId);
		return new Tuple<>(count, needFetchMore(start, length) > 0);
	}

	/** The rows across the batches read. */
	@Override
	public ReportRowSet getData(int start, int length, String parentId) {
		DataSet first = Algo.getCacheDataSet(getResultId()).toDataSet(0, 0);
		List<Object[]> rows = new ArrayList<>();
		int offset = 0;
		for (int i = 0; i < batchLoadInfo.cacheIds.size(); i++) {
			int count = batchLoadInfo.rowCounts.get(i);
			int from = Math.max(start - offset, 0);
			if (count > from && offset < start + length) {
				Algo.getCacheDataSet(batchLoadInfo.cacheIds.get(i))
						.toDataSet(from, start + length - offset - from).forEach(row -> rows.add(row.values()));
			}
			offset += count;
		}
		return new ReportRowSet(new MemoryDataSet(first.getRowMeta(), rows));
	}

	/** The cached data set and row count of each batch read, in order. */
	public static class BatchLoadInfo implements Serializable {

		private static final long serialVersionUID = 1L;
		private final List<String> cacheIds = new ArrayList<>();
		private final List<Integer> rowCounts = new ArrayList<>();
		private int loadedRowCount;

		private int add(String cacheId) {
			int count = cacheId == null ? 0 : Algo.getCacheDataSet(cacheId).getRowCount();
			cacheIds.add(cacheId);
			rowCounts.add(count);
			loadedRowCount += count;
			return count;
		}

		public int getLoadedRowCount() {
			return loadedRowCount;
		}
	}
}
