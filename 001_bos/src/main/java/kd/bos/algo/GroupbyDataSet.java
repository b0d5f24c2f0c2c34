/*
 * Groups the rows a data set had left and totals chosen fields per group. The constructor resolves
 * the group field names to indexes at once, so an unknown name throws AlgoException before any sum
 * is added. Sum calls then collect the fields to total, and finish builds the result in one pass
 * over the rows. Groups are keyed by the list of their field values, so equal values, null
 * included, fall into one group.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows grouped by some fields, to which sums are added; finish gives one row per group, in the
 * order the groups first appear: the group fields, then the sums.
 */
public class GroupbyDataSet {

	private final RowMeta rowMeta;
	private final List<Object[]> rows;
	private final int[] groupIndexes;
	private final List<Integer> sumIndexes = new ArrayList<>();

	GroupbyDataSet(RowMeta rowMeta, List<Object[]> rows, String[] groupFields) {
		this.rowMeta = rowMeta;
		this.rows = rows;
		// Null group fields give an empty key, so every row lands in a single group; with no rows
		// there is no group at all.
		String[] names = groupFields == null ? new String[0] : groupFields;
		groupIndexes = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			groupIndexes[i] = rowMeta.getFieldIndex(names[i]);
		}
	}

	public GroupbyDataSet sum(String field) {
		sumIndexes.add(rowMeta.getFieldIndex(field));
		return this;
	}

	public DataSet finish() {
		Field[] fields = new Field[groupIndexes.length + sumIndexes.size()];
		for (int i = 0; i < groupIndexes.length; i++) {
			fields[i] = rowMeta.getFields()[groupIndexes[i]];
		}
		for (int i = 0; i < sumIndexes.size(); i++) {
			Field field = rowMeta.getFields()[sumIndexes.get(i)];
			// Integer and Long sums are typed Long; any other field, e.g. BigDecimal or String,
			// gets a BigDecimal sum.
			boolean whole = field.getDataType() == DataType.IntegerType || field.getDataType() == DataType.LongType;
			fields[groupIndexes.length + i] = new Field(field.getName(), whole ? DataType.LongType : DataType.BigDecimalType);
		}
		Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
		for (Object[] row : rows) {
			Object[] key = new Object[groupIndexes.length];
			for (int i = 0; i < key.length; i++) {
				key[i] = row[groupIndexes[i]];
			}
			// A new group's row starts as its key values followed by null sum slots; e.g. key (A)
			// with one sum gives [A, null].
			Object[] out = groups.computeIfAbsent(Arrays.asList(key), k -> Arrays.copyOf(key, fields.length));
			for (int i = 0; i < sumIndexes.size(); i++) {
				Object value = row[sumIndexes.get(i)];
				// Null values are skipped, so a group whose values are all null keeps a null
				// total.
				if (value != null) {
					Object total = out[key.length + i];
					// Adds through the value's text, so any number type works, but a value whose
					// text isn't a number throws NumberFormatException. Example: rows (A,2),
					// (B,5), (A,3) summed on an Integer field give (A,5) and (B,5), both as Long.
					BigDecimal sum = new BigDecimal(value.toString()).add(total == null ? BigDecimal.ZERO : new BigDecimal(total.toString()));
					out[key.length + i] = fields[key.length + i].getDataType() == DataType.LongType ? (Object) sum.longValue() : sum;
				}
			}
		}
		return new MemoryDataSet(new RowMeta(fields), new ArrayList<>(groups.values()));
	}
}
