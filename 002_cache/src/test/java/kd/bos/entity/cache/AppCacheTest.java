/*
 * Checks that AppCache returns one instance per app key and keeps values apart by app and by the
 * request's account. A value put under a1 is not seen under a2, clearing under a2 leaves a1's
 * values, and remove and clear under a1 leave app "fi" untouched.
 */
package kd.bos.entity.cache;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;

class AppCacheTest {

	static void account(String id) {
		RequestContext.getOrCreate().setAccountId(id);
	}

	@Test
	void perAppAndAccount() {
		// Sets trace.realtime, which EntityTracer.isRealtime reads.
		System.setProperty("trace.realtime", "true");
		IAppCache cache = AppCache.get("bd");
		assertSame(cache, AppCache.get("bd"));
		account("a1");
		cache.put("k", "v");
		cache.put("m", Map.of("n", 1));
		AppCache.get("fi").put("k", "other");
		assertEquals("v", cache.get("k", String.class));
		assertEquals(Map.of("n", 1), cache.get("m", Map.class));
		account("a2");
		assertNull(cache.get("k", String.class));
		cache.clear();
		account("a1");
		cache.remove("m");
		assertNull(cache.get("m", Map.class));
		assertEquals("v", cache.get("k", String.class));
		cache.clear();
		assertNull(cache.get("k", String.class));
		assertEquals("other", AppCache.get("fi").get("k", String.class));
	}
}
