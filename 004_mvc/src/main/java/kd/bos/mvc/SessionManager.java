/*
 * Keeps, for each global session id, the form views opened in it, keyed by page id. FormView
 * registers itself here on initialize and removes itself on release, and page caches are handed
 * out by page id.
 */
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.mvc.cache.PageCache;

/**
 * The open views of a session, by page id; one per global session id of the request context.
 */
public class SessionManager {

	private static final Map<String, SessionManager> sessions = new ConcurrentHashMap<>();
	private final Map<String, IFormView> views = new ConcurrentHashMap<>();

	public static SessionManager getCurrent() {
		String sessionId = RequestContext.get().getGlobalSessionId();
		// Every request without a session id shares one manager; computeIfAbsent on the concurrent
		// map creates each manager once.
		return sessions.computeIfAbsent(sessionId == null ? "" : sessionId, k -> new SessionManager());
	}

	public IPageCache getPageCache(String pageId) {
		// A new PageCache on each call. Its data lives in the distributed cache, so every instance
		// for one page id reads the same entries.
		return new PageCache(pageId);
	}

	public void put(String pageId, IFormView view) {
		views.put(pageId, view);
	}

	public IFormView getView(String pageId) {
		return views.get(pageId);
	}

	public IFormView getViewNoPlugin(String pageId) {
		return views.get(pageId);
	}

	public void remove(String pageId) {
		views.remove(pageId);
	}
}
