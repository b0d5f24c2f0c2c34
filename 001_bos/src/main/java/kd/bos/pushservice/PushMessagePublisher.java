/*
 * Delivers a PushMessage to browser websocket connections. Both message-first entry points check
 * that the message, its range, type and body are non-null. They then resolve target socket ids
 * from the range via getWebSessionIds against the current request's account, and hand them to the
 * list overload, which sends the body to each socket. The two-argument form also copies the
 * resolved ids into a list the caller passes in.
 */
package kd.bos.pushservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.message.PushMessage;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.msgjet.MsgSend;
import kd.bos.msgjet.MsgSendFactory;

public class PushMessagePublisher {

	private static final Log log = LogFactory
			.getLog(PushMessagePublisher.class);
	private static MsgSend sender = MsgSendFactory.getSender();
	private static final String BOS_BUSINESS_DAO = "bos-business-dao";

	/**
	 * 发送推送消息
	 * 
	 * @param wsMsg
	 */
	public static void sendPushMessage(PushMessage wsMsg) {

		Objects.requireNonNull(wsMsg, ResManager.loadKDString("PushMessage 不能为空",
				"PushMessagePublisher_0", BOS_BUSINESS_DAO));
		Objects.requireNonNull(wsMsg.getRange(),
				ResManager.loadKDString("PushMessage 范围不能为空",
						"PushMessagePublisher_1", BOS_BUSINESS_DAO));
		Objects.requireNonNull(wsMsg.getType(),
				ResManager.loadKDString("PushMessage 类型不能为空",
						"PushMessagePublisher_2", BOS_BUSINESS_DAO));
		Objects.requireNonNull(wsMsg.getBody(),
				ResManager.loadKDString("PushMessage 消息体不能为空",
						"PushMessagePublisher_3", BOS_BUSINESS_DAO));

		List<String> socketIds = getWebSessionIds(wsMsg);

		// No matching socket ends the call without sending or logging.
		if (socketIds == null || socketIds.isEmpty()) {
			return;
		}

		sendPushMessage(socketIds, wsMsg);
	}

	/**
	 * 发送推送消息
	 * 
	 * @param wsMsg
	 *            消息内容
	 * @param webSocketIdList
	 *            出参,发送消息的websocket
	 */
	public static void sendPushMessage(PushMessage wsMsg,
			List<String> webSocketIdList) {

		Objects.requireNonNull(wsMsg, ResManager.loadKDString("PushMessage 不能为空",
				"PushMessagePublisher_0", BOS_BUSINESS_DAO));
		Objects.requireNonNull(wsMsg.getRange(),
				ResManager.loadKDString("PushMessage 范围不能为空",
						"PushMessagePublisher_1", BOS_BUSINESS_DAO));
		Objects.requireNonNull(wsMsg.getType(),
				ResManager.loadKDString("PushMessage 类型不能为空",
						"PushMessagePublisher_2", BOS_BUSINESS_DAO));
		Objects.requireNonNull(wsMsg.getBody(),
				ResManager.loadKDString("PushMessage 消息体不能为空",
						"PushMessagePublisher_3", BOS_BUSINESS_DAO));

		List<String> socketIds = getWebSessionIds(wsMsg);

		if (socketIds != null && !socketIds.isEmpty()) {
			sendPushMessage(socketIds, wsMsg);
		}

		// The caller's list receives the resolved ids, appended after any it already holds.
		webSocketIdList.addAll(socketIds);
	}

	/**
	 * Does no null checks of its own; a body that isn't a String is serialized to JSON, while a
	 * String is sent unchanged so it isn't wrapped in quotes.
	 */
	public static void sendPushMessage(List<String> socketIds,
			PushMessage wsMsg) {

		for (String socketId : socketIds) {
			// Every digit in the socket id and message text is replaced by * in the log, e.g.
			// socket 12ab is logged as **ab.
			log.info(String
					.format(ResManager.loadKDString("向websocket session:%1$s 发送消息,内容如下:%2$s", "PushMessagePublisher_7", BOS_BUSINESS_DAO),
							socketId.replaceAll("\\d", "*"), wsMsg.toString()
									.replaceAll("\\d", "*")));
			if (!(wsMsg.getBody() instanceof String)) {
				sender.send(socketId,
						SerializationUtils.toJsonString(wsMsg.getBody()));
			} else {
				sender.send(socketId, (String) wsMsg.getBody());
			}
		}

	}

	/**
	 * Maps the range to socket ids: RootPage yields the target only if it is among the current
	 * global session's sockets, Session yields every socket of the session named by getTo, and
	 * Account every socket of the current account; any other range gives an empty list.
	 */
	private static List<String> getWebSessionIds(PushMessage wsMsg) {
		List<String> socketIds = new ArrayList<>();

		RequestContext rc = RequestContext.get();

		switch (wsMsg.getRange()) {
		case RootPage:
			Objects.requireNonNull(wsMsg.getTo(),
					ResManager.loadKDString("PushMessage 目标不能为空",
							"PushMessagePublisher_4", BOS_BUSINESS_DAO));
			// The target must contain root; any other value is rejected with
			// IllegalArgumentException before any socket lookup.
			if (wsMsg.getTo().indexOf("root") == -1) {
				throw new IllegalArgumentException(
						ResManager.loadKDString("PushMessage的目标只能为根页面，请使用FormShowParameter.getRootPageId",
								"PushMessagePublisher_5", BOS_BUSINESS_DAO));

			}
			List<String> webSocketIds = WebSocketIdReader.getWebSocketIds(
					rc.getAccountId(), rc.getGlobalSessionId());

			if (webSocketIds.contains(wsMsg.getTo())) {
				socketIds.add(wsMsg.getTo());
			}
			break;
		case Session:

			Objects.requireNonNull(wsMsg.getTo(),
					ResManager.loadKDString("PushMessage 目标session不能为空",
							"PushMessagePublisher_6", BOS_BUSINESS_DAO));
			String sessionId = wsMsg.getTo();

			socketIds = WebSocketIdReader.getWebSocketIds(rc.getAccountId(),
					sessionId);

			// A null or empty lookup is returned as is after a warning; both public callers treat
			// it as nothing to send.
			if (socketIds == null || socketIds.isEmpty()) {
				log.warn("没有打开任何浏览器，所以也没有任何websocket可推送");
				return socketIds;
			}
			break;
		case Account:
			socketIds = WebSocketIdReader.getWebSocketIdsInAccount(rc
					.getAccountId());
			break;

		}

		return socketIds;
	}

}
