/*
 * Collects filter fields with their compare types and values, then buildFilter turns each into a
 * QFilter on the entity, converting each value's text to the field's Java type. Call
 * addFilterField for each condition, then buildFilter, then getQFilters. buildFilter clears
 * earlier results first, so calling it again rebuilds from every field added so far.
 */
package kd.bos.entity.filter;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

/**
 * Turns filter fields with values typed as text into QFilters on an entity; every condition
 * applies.
 */
public class FilterBuilder {

	private final MainEntityType entityType;
	private final List<Object[]> fields = new ArrayList<>();
	private final List<QFilter> qFilters = new ArrayList<>();

	public FilterBuilder(MainEntityType entityType) {
		this.entityType = entityType;
	}

	public void addFilterField(String fieldName, String compareType, String leftBracket, String rightBracket,
			List<Object> values, String logic) {
		fields.add(new Object[] { fieldName, compareType, values });
	}

	@SuppressWarnings("unchecked")
	public void buildFilter() {
		qFilters.clear();
		for (Object[] field : fields) {
			String name = (String) field[0];
			// The compare type is trimmed and lower-cased, so " IN " becomes "in".
			String cp = ((String) field[1]).trim().toLowerCase();
			// An unknown field name makes create return null, and the next line then fails with
			// NullPointerException.
			FilterField filterField = FilterField.create(entityType, name);
			// A BasedataProp field converts its values to Long; any other field to its property
			// type.
			Class<?> type = filterField.getFieldProp() instanceof BasedataProp ? Long.class
					: filterField.getFieldProp().getPropertyType();
			List<Object> values = new ArrayList<>();
			for (Object value : (List<Object>) field[2]) {
				values.add(convert(value.toString(), type));
			}
			// Compare types ending in "in", such as "in" or "not in", take the whole list; others
			// take only the first value, so an empty value list throws IndexOutOfBoundsException
			// here.
			qFilters.add(new QFilter(filterField.getFullFieldName(), cp, cp.endsWith("in") ? values : values.get(0)));
		}
	}

	/**
	 * Text that is not a valid number throws NumberFormatException; Boolean.valueOf gives false
	 * for anything but "true" in any case.
	 */
	private static Object convert(String value, Class<?> type) {
		if (type == Long.class) {
			return Long.valueOf(value);
		} else if (type == Integer.class) {
			return Integer.valueOf(value);
		} else if (type == BigDecimal.class) {
			return new BigDecimal(value);
		} else if (type == Boolean.class) {
			return Boolean.valueOf(value);
		} else if (Date.class.isAssignableFrom(type)) {
			// A 10-character "yyyy-mm-dd" value gets " 00:00:00" appended to fit
			// Timestamp.valueOf's format.
			return Timestamp.valueOf(value.length() == 10 ? value + " 00:00:00" : value);
		}
		// Any other type, such as String, keeps the text as is.
		return value;
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}
}
