package kd.bos.algo;

/**
 * How long a cached data set is kept after it was last read.
 */
public class CacheHint {

	private static final CacheHint DEFAULT = new CacheHint(30 * 60 * 1000L);

	private final long timeoutMillis;

	public CacheHint(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	public static CacheHint getDefault() {
		return DEFAULT;
	}

	public long getTimeoutMillis() {
		return timeoutMillis;
	}
}
