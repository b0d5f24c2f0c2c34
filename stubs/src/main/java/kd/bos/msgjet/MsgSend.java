package kd.bos.msgjet;

/**
 * Stand-in for the websocket push channel's sender: see {@link MsgSendFactory}.
 */
public interface MsgSend {

	void send(String websocketId, String text);
}
