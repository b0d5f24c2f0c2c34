package kd.bos.algo;

/**
 * The fields of the rows of a data set; names are matched without regard to case.
 */
public class RowMeta {

	private final Field[] fields;

	public RowMeta(Field[] fields) {
		this.fields = fields;
	}

	public Field[] getFields() {
		return fields;
	}

	public int getFieldCount() {
		return fields.length;
	}

	public int getFieldIndex(String name) {
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		throw new AlgoException("Field not found: " + name);
	}

	public Field getField(String name) {
		return fields[getFieldIndex(name)];
	}
}
