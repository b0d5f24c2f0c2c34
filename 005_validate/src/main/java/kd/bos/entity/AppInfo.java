package kd.bos.entity;

/**
 * An application of the platform.
 */
public class AppInfo {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
