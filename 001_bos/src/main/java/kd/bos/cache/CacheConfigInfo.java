package kd.bos.cache;

public class CacheConfigInfo {

	private int timeout;

	/** Seconds an entry is kept after it was put; 0 keeps it. */
	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
