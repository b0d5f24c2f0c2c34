package kd.bos.form;

/**
 * Methods of the mobile client app a view may call.
 */
public enum ClientMethod {
	Share("share"), ScanQRCode("scanQRCode");

	private final String value;

	ClientMethod(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
