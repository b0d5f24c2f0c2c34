package kd.bos.entity.api;

/**
 * A message that a form sends to be handled later, out of the request.
 */
public class AsynMessage {

	private String type;
	private Object body;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getBody() {
		return body;
	}

	public void setBody(Object body) {
		this.body = body;
	}
}
