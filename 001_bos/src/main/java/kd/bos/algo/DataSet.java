package kd.bos.algo;

import java.util.Iterator;

/**
 * Rows read once, in order; closed by whoever created it.
 */
public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {

	RowMeta getRowMeta();

	@Override
	void close();
}
