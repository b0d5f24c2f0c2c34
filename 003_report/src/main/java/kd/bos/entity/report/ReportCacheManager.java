package kd.bos.entity.report;

import kd.bos.dataentity.TypesContainer;

/**
 * Hands out the report cache; its implementation lives with the form layer and is found by name.
 */
public class ReportCacheManager {

	private static final ReportCacheManager instance = new ReportCacheManager();
	private IReportCache cache;

	public static ReportCacheManager getInstance() {
		return instance;
	}

	public synchronized IReportCache getCache() {
		if (cache == null) {
			try {
				cache = (IReportCache) TypesContainer.getOrRegister("kd.bos.mvc.report.ReportCacheImpl")
						.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return cache;
	}
}
