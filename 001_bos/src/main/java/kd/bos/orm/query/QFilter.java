/*
 * A serializable condition on an entity path with a compare sign and a value, plus and/or nests
 * chained onto it. toSql renders the tree as parameterised SQL, taking each path's column from a
 * resolver that ORM supplies and appending the values to a shared parameter list in placeholder
 * order.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * A condition on a property of an entity ("entry.field" or "basedata.field" paths allowed), joined
 * with others by and / or.
 */
public class QFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String property;
	/**
	 * The compare sign. It is trimmed and lower-cased before it is checked.
	 */
	private final String cp;
	private final Object value;
	private final List<QFilterNest> nests = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	public String getCP() {
		return cp;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Mutates and returns this filter. Chained calls wrap the text built so far, so the operators
	 * apply in call order, not by precedence.
	 */
	public QFilter and(QFilter filter) {
		nests.add(new QFilterNest("and", filter));
		return this;
	}

	public QFilter or(QFilter filter) {
		nests.add(new QFilterNest("or", filter));
		return this;
	}

	/**
	 * With includeChildren, the direct nests come first, followed by each nested filter's nests,
	 * gathered recursively.
	 */
	public List<QFilterNest> getNests(boolean includeChildren) {
		List<QFilterNest> list = new ArrayList<>(nests);
		if (includeChildren) {
			for (QFilterNest nest : nests) {
				list.addAll(nest.getFilter().getNests(true));
			}
		}
		return list;
	}

	/**
	 * The condition as SQL, with the columns from the resolver and the values appended to params.
	 */
	public String toSql(Function<String, String> columnOf, List<Object> params) {
		// Builds left to right: a.and(b).or(c) renders "(((A)) and (B)) or (C))" with the outer
		// parentheses, that is "((((A) and (B)) or (C))" minus one pair: "(((A) and (B)) or (C))".
		String sql = "(" + conditionSql(columnOf.apply(property), params) + ")";
		for (QFilterNest nest : nests) {
			sql = "(" + sql + " " + nest.getOp() + " " + nest.getFilter().toSql(columnOf, params) + ")";
		}
		return sql;
	}

	private String conditionSql(String column, List<Object> params) {
		String op = cp.trim().toLowerCase();
		if (op.equals("is null") || op.equals("is not null")) {
			return column + " " + op;
		}
		if (op.equals("in") || op.equals("not in")) {
			List<Object> values = toList(value);
			// An empty list in "in" never matches (1 = 0), and in "not in" always matches (1 = 1),
			// so no empty parentheses are rendered.
			if (values.isEmpty()) {
				return op.equals("in") ? "1 = 0" : "1 = 1";
			}
			params.addAll(values);
			return column + " " + op + " (" + String.join(", ", java.util.Collections.nCopies(values.size(), "?")) + ")";
		}
		// Every other sign binds the value as a single parameter.
		if (!op.matches("=|<>|!=|>|>=|<|<=|like|not like")) {
			throw new IllegalArgumentException("Unknown compare sign " + cp);
		}
		params.add(value);
		return column + " " + op + " ?";
	}

	/**
	 * A collection or array is flattened into its elements. Any other value, null included,
	 * becomes a one-element list, so "in" with a null value binds one null.
	 */
	private static List<Object> toList(Object value) {
		List<Object> list = new ArrayList<>();
		if (value instanceof Collection) {
			list.addAll((Collection<?>) value);
		} else if (value != null && value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				list.add(Array.get(value, i));
			}
		} else {
			list.add(value);
		}
		return list;
	}

	/**
	 * The filter with its nests, as text that fromSerializedString reads back.
	 */
	public String toSerializedString() {
		// Java serialisation, encoded as Base64. The nests are fields, so they are written along
		// with the filter.
		return SerializationUtils.serializeToBase64(this);
	}

	public static QFilter fromSerializedString(String text) {
		return (QFilter) SerializationUtils.deSerializeFromBase64(text);
	}

	@Override
	public String toString() {
		return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests);
	}

	public static class QFilterNest implements Serializable {

		private static final long serialVersionUID = 1L;
		private final String op;
		private final QFilter filter;

		QFilterNest(String op, QFilter filter) {
			this.op = op;
			this.filter = filter;
		}

		public String getOp() {
			return op;
		}

		public QFilter getFilter() {
			return filter;
		}

		@Override
		public String toString() {
			return op + " (" + filter + ")";
		}
	}
}
