package kd.bos.algo;

public class Field {

	private final String name;
	private final DataType dataType;

	public Field(String name, DataType dataType) {
		this.name = name;
		this.dataType = dataType;
	}

	public String getName() {
		return name;
	}

	/** The name the field has in the result of an operation. */
	public String getAlias() {
		return name;
	}

	public DataType getDataType() {
		return dataType;
	}
}
