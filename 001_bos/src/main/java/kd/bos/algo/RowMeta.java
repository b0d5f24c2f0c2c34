package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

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

	private int indexOf(String name) {
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	public int getFieldIndex(String name) {
		int index = indexOf(name);
		if (index < 0) {
			throw new AlgoException("Field not found: " + name);
		}
		return index;
	}

	public Field getField(String name) {
		return fields[getFieldIndex(name)];
	}

	/** The field of that name; null when there is none and failIfMissing is false. */
	public Field getField(String name, boolean failIfMissing) {
		int index = indexOf(name);
		return index < 0 && !failIfMissing ? null : fields[getFieldIndex(name)];
	}

	public String getFieldName(int index) {
		return fields[index].getName();
	}

	public List<DataType> getTypes() {
		List<DataType> types = new ArrayList<>();
		for (Field field : fields) {
			types.add(field.getDataType());
		}
		return types;
	}
}
