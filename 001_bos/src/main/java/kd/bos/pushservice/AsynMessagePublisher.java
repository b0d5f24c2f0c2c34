/*
 * Sends an AsynMessage as JSON to the bos asynmessage queue through one publisher created when the
 * class loads. A null message fails with a NullPointerException carrying a localized text before
 * anything is serialized, and the full JSON is logged at info level before publishing.
 */
package kd.bos.pushservice;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.AsynMessage;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;

public class AsynMessagePublisher {

	private static final Log log = LogFactory
			.getLog(AsynMessagePublisher.class);
	private static MessagePublisher asynFormMessagePublisher = MQFactory.get()
			.createSimplePublisher("bos", "asynmessage");

	public static void publishAsynMessage(AsynMessage message) {
		Objects.requireNonNull(
				message,
				ResManager.loadKDString("AsynMessage 不能为空！", "AsynMessagePublisher_1",
						"bos-business-dao"));
		String msgStr = SerializationUtils.toJsonString(message);
		log.info("发送 AsynMessage 到 MQ 消息内容如下：" + msgStr);
		asynFormMessagePublisher.publish(msgStr);
	}
}
