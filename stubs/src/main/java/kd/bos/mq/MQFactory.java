package kd.bos.mq;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the message queue broker: publishing appends to an in-memory queue per region and
 * queue name, which {@link #getQueue} reads.
 */
public class MQFactory {

	private static final MQFactory instance = new MQFactory();
	private final Map<String, List<Object>> queues = new ConcurrentHashMap<>();

	public static MQFactory get() {
		return instance;
	}

	public MessagePublisher createSimplePublisher(String region, String queue) {
		List<Object> messages = getQueue(region, queue);
		return messages::add;
	}

	public List<Object> getQueue(String region, String queue) {
		return queues.computeIfAbsent(region + "/" + queue, k -> new CopyOnWriteArrayList<>());
	}
}
