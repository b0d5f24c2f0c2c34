package kd.bos.db.splittingread;

/**
 * Marks a thread's reads as ones a read-only copy of the database could serve, until closed.
 * Every route of this process goes to the one database, so the reads stay where they are.
 */
public class ThreadReadWriteContext implements AutoCloseable {

	@Override
	public void close() {
	}
}
