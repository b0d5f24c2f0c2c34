/*
 * A mutable bean for one push message: the range of target pages, a type, a recipient and a body
 * of any object. Its toString shows all four fields.
 */
package kd.bos.dataentity.message;

/**
 * A message pushed to open web pages over their websockets.
 */
public class PushMessage {

	private PushRange range;
	private String type;
	private String to;
	private Object body;

	public PushRange getRange() {
		return range;
	}

	public void setRange(PushRange range) {
		this.range = range;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public Object getBody() {
		return body;
	}

	public void setBody(Object body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return "PushMessage[range=" + range + ", type=" + type + ", to=" + to + ", body=" + body + "]";
	}
}
