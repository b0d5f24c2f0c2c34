package kd.bos.entity.report;

import java.io.Serializable;

/**
 * How a large report is read in batches: the cached data set of the batch keys (one row per key,
 * from the plugin's queryBatchBy), the keys per batch (-1 until set) and the batch now read.
 */
public class ReportBatchQueryInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean largeData;
	private String batchByDataSetCacheId;
	private int countPerBatch = -1;
	private int currentBatchIndex;

	public void setLargeData(boolean largeData) {
		this.largeData = largeData;
	}

	public String getBatchByDataSetCacheId() {
		return batchByDataSetCacheId;
	}

	public void setBatchByDataSetCacheId(String batchByDataSetCacheId) {
		this.batchByDataSetCacheId = batchByDataSetCacheId;
	}

	public int getCountPerBatch() {
		return countPerBatch;
	}

	public void setCountPerBatch(int countPerBatch) {
		this.countPerBatch = countPerBatch;
	}

	public int getCurrentBatchIndex() {
		return currentBatchIndex;
	}

	public void setCurrentBatchIndex(int currentBatchIndex) {
		this.currentBatchIndex = currentBatchIndex;
	}
}
