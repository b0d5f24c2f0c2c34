package kd.bos.mvc.cache;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.form.IPageCache;

/**
 * The page cache of one page, in the distributed cache region "form-pagecache" under the type
 * "&lt;account id&gt;.pagecache.&lt;pageId&gt;"; values are written at once.
 */
public class PageCache implements IPageCache {

	private static final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("form-pagecache");
	private final String type;

	public PageCache(String pageId) {
		this.type = CacheKeyUtil.getAcctId() + ".pagecache." + pageId;
	}

	@Override
	public String get(String key) {
		return cache.get(type, key);
	}

	@Override
	public void put(String key, String value) {
		cache.put(type, key, value);
	}

	@Override
	public void remove(String key) {
		cache.remove(type, key);
	}

	@Override
	public void saveChanges() {
	}
}
