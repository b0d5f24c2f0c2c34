package kd.bos.mq;

/**
 * Stand-in for the message queue broker's publisher: see {@link MQFactory}.
 */
public interface MessagePublisher {

	void publish(Object message);
}
