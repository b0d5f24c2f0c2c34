package kd.bos.cache;

/**
 * How a distributed cache region behaves when its server is unreachable; the in-process cache is
 * always reachable, so the flags are only kept.
 */
public class DistributeCacheHAPolicy {

	private final boolean localFirst;
	private final boolean failover;

	public DistributeCacheHAPolicy(boolean localFirst, boolean failover) {
		this.localFirst = localFirst;
		this.failover = failover;
	}

	public boolean isLocalFirst() {
		return localFirst;
	}

	public boolean isFailover() {
		return failover;
	}
}
