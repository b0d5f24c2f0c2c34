package kd.bos.bdsync;

/**
 * Marks a thread's work as one during which base data read from other accounts is kept in sync,
 * until closed. This process serves one database, so there is nothing to sync.
 */
public class BDSyncThreadContext implements AutoCloseable {

	public static BDSyncThreadContext create(String name) {
		return new BDSyncThreadContext();
	}

	@Override
	public void close() {
	}
}
