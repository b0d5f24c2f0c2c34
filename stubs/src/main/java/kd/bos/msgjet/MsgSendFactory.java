package kd.bos.msgjet;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the websocket push channel: sending delivers to an in-memory outbox per websocket
 * id, which {@link #getOutbox} reads. Opening a socket records it, as the channel's server does, in
 * the distributed cache region "websocket": in the set "&lt;account&gt;.ws.&lt;session&gt;" and the set
 * "&lt;account&gt;.ws".
 */
public class MsgSendFactory {

	private static final Map<String, List<String>> outboxes = new ConcurrentHashMap<>();
	private static final MsgSend sender = (id, text) -> getOutbox(id).add(text);

	public static MsgSend getSender() {
		return sender;
	}

	public static List<String> getOutbox(String websocketId) {
		return outboxes.computeIfAbsent(websocketId, k -> new CopyOnWriteArrayList<>());
	}

	public static void open(String accountId, String sessionId, String websocketId) {
		try {
			Object factory = Class.forName("kd.bos.cache.CacheFactory").getMethod("getCommonCacheFactory").invoke(null);
			Object cache = factory.getClass().getMethod("getDistributeSessionlessCache", String.class)
					.invoke(factory, "websocket");
			java.lang.reflect.Method addToSet = Class.forName("kd.bos.cache.DistributeSessionlessCache")
					.getMethod("addToSet", String.class, String[].class);
			addToSet.invoke(cache, accountId + ".ws." + sessionId, new String[] { websocketId });
			addToSet.invoke(cache, accountId + ".ws", new String[] { websocketId });
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
