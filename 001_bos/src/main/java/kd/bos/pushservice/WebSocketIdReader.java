package kd.bos.pushservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

/**
 * Reads the open websocket ids that the websocket channel records in the distributed cache region
 * "websocket": a set per session under "&lt;account&gt;.ws.&lt;session&gt;" and a set per account under
 * "&lt;account&gt;.ws".
 */
class WebSocketIdReader {

	private static final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("websocket");

	static List<String> getWebSocketIds(String accountId, String sessionId) {
		return new ArrayList<>(Arrays.asList(cache.getSetValues(accountId + ".ws." + sessionId)));
	}

	static List<String> getWebSocketIdsInAccount(String accountId) {
		return new ArrayList<>(Arrays.asList(cache.getSetValues(accountId + ".ws")));
	}
}
