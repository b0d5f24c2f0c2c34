package kd.bos.entity.filter;

public enum CompareTypeEnum {
	IN("in");

	private final String id;

	CompareTypeEnum(String id) {
		this.id = id;
	}

	/** The id, which is the compare sign of QFilter. */
	public String getId() {
		return id;
	}
}
