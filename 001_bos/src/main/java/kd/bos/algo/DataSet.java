package kd.bos.algo;

import java.util.Iterator;

/**
 * Rows read once, in order; closed by whoever created it.
 */
public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {

	RowMeta getRowMeta();

	/** A data set of the rows not read yet, leaving this one as it is. */
	DataSet copy();

	/** The rows not read yet, sorted by the fields ("name" or "name desc"); nulls first. */
	DataSet orderBy(String[] fields);

	/** Groups the rows not read yet by the fields; null or none makes one group of all rows. */
	GroupbyDataSet groupBy(String[] fields);

	/** Keeps the rows not read yet in process under a new cache id. */
	CachedDataSet cache(CacheHint hint);

	@Override
	void close();
}
