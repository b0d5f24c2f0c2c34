/*
 * Tests the publishers against in-memory channels. AsynMessagePublisher writes JSON to the bos
 * asynmessage queue, and PushMessagePublisher routes by range to a root page, to a session's
 * websockets, or to every websocket of the account. Each id's outbox keeps what it received, in
 * order.
 */
package kd.bos.pushservice;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.message.PushMessage;
import kd.bos.dataentity.message.PushRange;
import kd.bos.entity.api.AsynMessage;
import kd.bos.mq.MQFactory;
import kd.bos.msgjet.MsgSendFactory;

class PublisherTest {

	@BeforeAll
	static void open() {
		RequestContext rc = RequestContext.getOrCreate();
		rc.setAccountId("pt");
		rc.setGlobalSessionId("s1");
		// Registers root-1 under s1, the session of the request, and ws-2 under session s2, both
		// in account pt.
		MsgSendFactory.open("pt", "s1", "root-1");
		MsgSendFactory.open("pt", "s2", "ws-2");
	}

	static PushMessage msg(PushRange range, String to, Object body) {
		PushMessage m = new PushMessage();
		m.setRange(range);
		m.setType("t");
		m.setTo(to);
		m.setBody(body);
		return m;
	}

	@Test
	void asynMessage() {
		AsynMessage m = new AsynMessage();
		m.setType("t");
		m.setBody("b");
		AsynMessagePublisher.publishAsynMessage(m);
		List<Object> queue = MQFactory.get().getQueue("bos", "asynmessage");
		// Only the last queued message is checked, so messages queued earlier do not matter. The
		// JSON keys appear in alphabetical order.
		assertEquals("{\"body\":\"b\",\"type\":\"t\"}", queue.get(queue.size() - 1));
		// A null message fails with a NullPointerException carrying this text.
		assertEquals("AsynMessage 不能为空！",
				assertThrows(NullPointerException.class, () -> AsynMessagePublisher.publishAsynMessage(null)).getMessage());
	}

	@Test
	void pushByRange() {
		// A root page of the current session receives the body as sent.
		PushMessagePublisher.sendPushMessage(msg(PushRange.RootPage, "root-1", "hi"));
		assertEquals(List.of("hi"), MsgSendFactory.getOutbox("root-1"));
		List<String> ids = new ArrayList<>();
		// Session range targets the session named in to. The list gathers the websocket ids pushed
		// to, and a map body arrives as JSON.
		PushMessagePublisher.sendPushMessage(msg(PushRange.Session, "s2", Map.of("a", 1)), ids);
		assertEquals(List.of("ws-2"), ids);
		assertEquals(List.of("{\"a\":1}"), MsgSendFactory.getOutbox("ws-2"));
		// Account range needs no target; the message becomes the second entry of both outboxes.
		PushMessagePublisher.sendPushMessage(msg(PushRange.Account, null, "all"));
		assertEquals("all", MsgSendFactory.getOutbox("root-1").get(1));
		assertEquals("all", MsgSendFactory.getOutbox("ws-2").get(1));
		// a root page of another session is not pushed to
		PushMessagePublisher.sendPushMessage(msg(PushRange.RootPage, "root-x", "no"));
		assertEquals(List.of(), MsgSendFactory.getOutbox("root-x"));
	}

	@Test
	void badTargets() {
		// Session range with no target session fails with this message.
		assertEquals("PushMessage 目标session不能为空", assertThrows(NullPointerException.class,
				() -> PushMessagePublisher.sendPushMessage(msg(PushRange.Session, null, "x"))).getMessage());
		// Root page range with no target fails with its own message.
		assertEquals("PushMessage 目标不能为空", assertThrows(NullPointerException.class,
				() -> PushMessagePublisher.sendPushMessage(msg(PushRange.RootPage, null, "x"))).getMessage());
		// The id page-1 is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class,
				() -> PushMessagePublisher.sendPushMessage(msg(PushRange.RootPage, "page-1", "x")));
	}
}
