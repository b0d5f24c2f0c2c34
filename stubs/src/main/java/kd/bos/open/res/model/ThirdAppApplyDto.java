package kd.bos.open.res.model;

/**
 * A third-party app applied for at the resource centre: the client id and secret its requests are
 * signed with.
 */
public class ThirdAppApplyDto {

	private final String clientId;
	private final String clientSecret;

	public ThirdAppApplyDto(String clientId, String clientSecret) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}
}
