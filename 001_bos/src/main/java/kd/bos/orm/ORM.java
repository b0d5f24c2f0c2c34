/*
 * Builds SQL from entity metadata for the basedata route and maps the results back. queryDataSet
 * resolves dotted field paths through Joins, which adds a left join for each entry or base data
 * hop; each QFilter renders its condition with columns from that same Joins, and the bind
 * parameters are collected in placeholder order. load reads an object's table, then each entry
 * table by the parent key, and attaches the rows under their parents. save deletes an object's
 * rows, deepest entries first, and reinserts them with fseq numbering. convert coerces JDBC values
 * to the property types.
 */
package kd.bos.orm;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.MemoryDataSet;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

/**
 * Turns entity metadata and filters into parameterised SQL over the entity's tables, and the rows
 * back into data sets and dynamic objects.
 */
public class ORM {

	/**
	 * ORM has no fields, so every instance behaves the same.
	 */
	public static ORM create() {
		return new ORM();
	}

	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
		return queryDataSet(algoKey, entityName, selectFields, filters, null);
	}

	/**
	 * The rows of the selected fields ("path" or "path as alias", comma separated) of the entity's
	 * objects matching the filters, in the given order ("path [desc]", comma separated).
	 */
	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBys) {
		// One Joins per query. Select, where and order by all resolve their paths through it, so
		// they share the same table aliases and joins.
		Joins joins = new Joins(EntityMetadataCache.getDataEntityType(entityName));
		List<String> columns = new ArrayList<>();
		List<Field> fields = new ArrayList<>();
		// Each item is split on a case-insensitive "as": the left part is the path and the last
		// part names the output field. "org.name as orgname" gives field orgname; "id" alone is
		// both path and name.
		for (String item : selectFields.split(",")) {
			String[] parts = item.trim().split("(?i)\\s+as\\s+");
			IDataEntityProperty prop = joins.property(parts[0]);
			columns.add(joins.column(parts[0]));
			// A base data reference comes back as its Long key column. Every other field uses the
			// data type of its property type.
			fields.add(new Field(parts[parts.length - 1], prop instanceof BasedataProp ? DataType.LongType
					: DataType.of(prop.getPropertyType())));
		}
		// Parameters are appended in the order the conditions are rendered, which matches the
		// order of the ? placeholders in the where text.
		List<Object> params = new ArrayList<>();
		// The where clause and the order columns are resolved before joins.from is read below,
		// because resolving a filter path can add a join to it.
		String where = joins.where(filters, params);
		StringBuilder order = new StringBuilder();
		// A null or blank orderBys adds no clause. Each item is a path, optionally followed by a
		// direction that is copied as written. "number desc, id" gives " order by <number column>
		// desc, <id column>".
		if (orderBys != null && !orderBys.isBlank()) {
			for (String item : orderBys.split(",")) {
				String[] parts = item.trim().split("\\s+");
				order.append(order.length() == 0 ? " order by " : ", ").append(joins.column(parts[0]))
						.append(parts.length > 1 ? " " + parts[1] : "");
			}
		}
		// Example shape: "select a.c1, t1.c2 from <main table> a left join <table> t1 on ... where
		// (...) order by ...".
		String sql = "select " + String.join(", ", columns) + " from " + joins.from + where + order;
		// The rows are copied inside the callback while the result set is still open. Column i
		// becomes field i, converted to that field's Java type.
		List<Object[]> rows = DB.query(DBRoute.basedata, sql, params.toArray(), rs -> {
			List<Object[]> list = new ArrayList<>();
			while (rs.next()) {
				Object[] row = new Object[fields.size()];
				for (int i = 0; i < row.length; i++) {
					// JDBC columns are numbered from 1, hence i + 1.
					row[i] = convert(rs.getObject(i + 1), fields.get(i).getDataType().getJavaType());
				}
				list.add(row);
			}
			return list;
		});
		// Every row is materialised in memory before the data set is returned.
		return new MemoryDataSet(new RowMeta(fields.toArray(new Field[0])), rows);
	}

	/**
	 * The primary keys of the entity's objects matching the filters.
	 */
	public List<Object> queryIds(String entityName, QFilter[] filters) {
		// Only the path "id" is selected, so the entity needs a property named id. The class name
		// is passed as the algo key.
		List<Object> ids = new ArrayList<>();
		// try-with-resources closes the data set after column 0 of each row has been copied.
		try (DataSet ds = queryDataSet(getClass().getName(), entityName, "id", filters)) {
			ds.forEach(row -> ids.add(row.get(0)));
		}
		return ids;
	}

	/**
	 * The objects of those primary keys with their entries; base data references are loaded whole
	 * when loadRef is true, else hold only their primary key.
	 */
	public DynamicObject[] load(Object[] pks, DynamicObjectType type, boolean loadRef) {
		// No keys means no query, so the SQL is never built with an empty in list.
		if (pks.length == 0) {
			return new DynamicObject[0];
		}
		// Main rows are keyed by the primary key column itself, so read applies no fseq ordering.
		Map<Object, List<DynamicObject>> objs = read(type, type.getPrimaryKey().getAlias(),
				type.getPrimaryKey().getPropertyType(), Arrays.asList(pks), loadRef);
		List<DynamicObject> list = new ArrayList<>();
		// The result follows the order of pks, not the database order. A key with no row adds
		// nothing, and a repeated key adds the same object again. Each key is converted first so
		// that, for example, the String "5" finds the Long 5 that read stored.
		for (Object pk : pks) {
			list.addAll(objs.getOrDefault(convert(pk, type.getPrimaryKey().getPropertyType()), Collections.emptyList()));
		}
		return list.toArray(new DynamicObject[0]);
	}

	/**
	 * Saves the objects of the type with their entries: the rows of each object are written anew,
	 * a primary key not yet set is given one.
	 */
	public void save(DynamicObjectType type, Object[] objs) {
		// Each element is cast to DynamicObject and rewritten whole. Entry rows that were removed
		// in memory are therefore gone from the tables after the save.
		for (Object obj : objs) {
			DynamicObject data = (DynamicObject) obj;
			// The new key is set before the delete, which then finds no rows for it.
			if (data.getPkValue() == null) {
				data.set(type.getPrimaryKey(), DB.genGlobalLongId());
			}
			// Deleting first keeps the reinsert of an existing object from colliding with its old
			// rows.
			delete(type, data.getPkValue());
			// A top-level row has no parent key column and no fseq.
			insert(type, data, null, null, 0);
		}
	}

	/**
	 * Removes entry rows before the object's own row. For each entry collection, the child keys
	 * are found by the parent key column, and each child is deleted the same way, so the deepest
	 * entries go first.
	 */
	private void delete(DynamicObjectType type, Object pk) {
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof DynamicCollectionProperty) {
				DynamicObjectType itemType = ((DynamicCollectionProperty) prop).getItemType();
				List<Object> rowIds = DB.query(DBRoute.basedata, "select " + itemType.getPrimaryKey().getAlias() + " from "
						+ itemType.getAlias() + " where " + type.getPrimaryKey().getAlias() + " = ?", new Object[] { pk }, rs -> {
							List<Object> ids = new ArrayList<>();
							while (rs.next()) {
								ids.add(rs.getObject(1));
							}
							return ids;
						});
				for (Object rowId : rowIds) {
					delete(itemType, rowId);
				}
			}
		}
		// The object's own row is deleted last, after all its entries.
		DB.execute(DBRoute.basedata, "delete from " + type.getAlias() + " where " + type.getPrimaryKey().getAlias() + " = ?", pk);
	}

	/**
	 * Writes one row for obj, then its entry rows. parentPk names the parent's key column, which
	 * is stored in the child table beside fseq; at the top level it is null and seq is 0.
	 */
	private void insert(DynamicObjectType type, DynamicObject obj, String parentPk, Object parentPkValue, int seq) {
		List<String> columns = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		for (IDataEntityProperty prop : type.getProperties()) {
			// A collection property has no column of its own in this table.
			if (!(prop instanceof DynamicCollectionProperty)) {
				Object value = obj.get(prop);
				columns.add(prop.getAlias());
				// A referenced object is stored as its primary key value.
				values.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
			}
		}
		if (parentPk != null) {
			columns.add(parentPk);
			columns.add("fseq");
			values.add(parentPkValue);
			values.add(seq);
		}
		DB.execute(DBRoute.basedata, "insert into " + type.getAlias() + " (" + String.join(", ", columns) + ") values ("
				+ String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof DynamicCollectionProperty) {
				DynamicObjectType itemType = ((DynamicCollectionProperty) prop).getItemType();
				// fseq counts from 1 in collection order: the pre-increment gives the first row 1,
				// the second 2, and so on.
				int rowSeq = 0;
				for (DynamicObject row : (DynamicObjectCollection) obj.get(prop)) {
					// An entry row gets its key before the insert, so that its own entries can
					// store that key as their parent.
					if (row.getPkValue() == null) {
						row.set(itemType.getPrimaryKey(), DB.genGlobalLongId());
					}
					// The child stores its direct parent's key column. An entry of an entry
					// therefore points at the entry, not at the main object.
					insert(itemType, row, type.getPrimaryKey().getAlias(), obj.getPkValue(), ++rowSeq);
				}
			}
		}
	}

	/**
	 * The rows of the type's table whose key column holds one of the keys, grouped by that key (as a
	 * value of the key type), with their entries read below them.
	 */
	private Map<Object, List<DynamicObject>> read(DynamicObjectType type, String keyColumn, Class<?> keyType,
			List<Object> keys, boolean loadRef) {
		// simple lists the non-collection properties in the same order as the selected columns, so
		// column i + 1 holds simple.get(i).
		List<IDataEntityProperty> simple = new ArrayList<>();
		List<String> columns = new ArrayList<>();
		for (IDataEntityProperty prop : type.getProperties()) {
			if (!(prop instanceof DynamicCollectionProperty)) {
				simple.add(prop);
				columns.add(prop.getAlias());
			}
		}
		// The key column is selected after the simple columns, at index simple.size() + 1. When it
		// is not this type's own primary key, the read is for entries, and fseq keeps the rows in
		// their saved order.
		String sql = "select " + String.join(", ", columns) + ", " + keyColumn + " from " + type.getAlias() + " where "
				+ keyColumn + " in (" + String.join(", ", Collections.nCopies(keys.size(), "?")) + ")"
				+ (keyColumn.equals(type.getPrimaryKey().getAlias()) ? "" : " order by fseq");
		Map<Object, List<DynamicObject>> byKey = DB.query(DBRoute.basedata, sql, keys.toArray(), rs -> {
			Map<Object, List<DynamicObject>> map = new LinkedHashMap<>();
			while (rs.next()) {
				DynamicObject obj = new DynamicObject(type);
				// Objects built here are flagged as coming from the database.
				obj.getDataEntityState().setFromDatabase(true);
				for (int i = 0; i < simple.size(); i++) {
					obj.set(simple.get(i), readValue(rs, i + 1, simple.get(i), loadRef));
				}
				// The key is converted to keyType so that callers' converted keys find it. The
				// LinkedHashMap keeps keys in first-seen order.
				map.computeIfAbsent(convert(rs.getObject(simple.size() + 1), keyType), k -> new ArrayList<>()).add(obj);
			}
			return map;
		});
		// Every object read, indexed by its own primary key, becomes a parent for the rows of the
		// next level.
		Map<Object, DynamicObject> parents = new LinkedHashMap<>();
		for (List<DynamicObject> objs : byKey.values()) {
			for (DynamicObject obj : objs) {
				parents.put(obj.getPkValue(), obj);
			}
		}
		for (IDataEntityProperty prop : type.getProperties()) {
			// When nothing was read there are no parents. This ends the recursion and avoids an
			// empty in list.
			if (prop instanceof DynamicCollectionProperty && !parents.isEmpty()) {
				DynamicObjectType itemType = ((DynamicCollectionProperty) prop).getItemType();
				// One query per entry collection fetches the rows of all parents at once, keyed by
				// this type's primary key column as stored in the entry table. The recursion reads
				// deeper entries the same way.
				Map<Object, List<DynamicObject>> rows = read(itemType, type.getPrimaryKey().getAlias(),
						type.getPrimaryKey().getPropertyType(), new ArrayList<>(parents.keySet()), loadRef);
				for (Map.Entry<Object, List<DynamicObject>> entry : rows.entrySet()) {
					// Rows are grouped by parent key, so each group goes into that parent's
					// collection.
					DynamicObject parent = parents.get(entry.getKey());
					((DynamicObjectCollection) parent.get(prop)).addAll(entry.getValue());
				}
			}
		}
		// The rows come back grouped by the requested key, with their entries already attached in
		// place.
		return byKey;
	}

	/**
	 * A base data column holds the referenced key. With loadRef, the referenced object is loaded
	 * by load with loadRef false, so references inside it stay keys only and the loading goes no
	 * deeper; each reference costs its own query. A missing referenced row gives null. Without
	 * loadRef, a new object of the base type carries only the converted key.
	 */
	private Object readValue(ResultSet rs, int index, IDataEntityProperty prop, boolean loadRef) throws Exception {
		Object value = rs.getObject(index);
		if (prop instanceof BasedataProp) {
			if (value == null) {
				return null;
			}
			MainEntityType baseType = EntityMetadataCache.getDataEntityType(((BasedataProp) prop).getBaseEntityId());
			if (loadRef) {
				DynamicObject[] refs = load(new Object[] { value }, baseType, false);
				return refs.length == 0 ? null : refs[0];
			}
			DynamicObject ref = new DynamicObject(baseType);
			ref.set(baseType.getPrimaryKey(), convert(value, baseType.getPrimaryKey().getPropertyType()));
			return ref;
		}
		return convert(value, prop.getPropertyType());
	}

	/**
	 * Null, and any value already of the type, pass through unchanged. Numbers narrow to Long or
	 * Integer through longValue or intValue, so 3.9 becomes 3. BigDecimal and Long otherwise parse
	 * toString: Double 2.5 becomes BigDecimal 2.5, and text "12" becomes 12L, while non-numeric
	 * text throws NumberFormatException. Any other type comes back unchanged.
	 */
	static Object convert(Object value, Class<?> javaType) {
		if (value == null || javaType.isInstance(value)) {
			return value;
		}
		if (javaType == Long.class && value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (javaType == Integer.class && value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (javaType == BigDecimal.class) {
			return new BigDecimal(value.toString());
		}
		if (javaType == Long.class) {
			return Long.valueOf(value.toString());
		}
		if (javaType == String.class) {
			return value.toString();
		}
		return value;
	}

	/**
	 * The tables that the paths of a query reach, joined from the main table "a".
	 */
	private static class Joins {

		/**
		 * Used for the entity name in error messages.
		 */
		private final MainEntityType main;
		/**
		 * Maps a path prefix ("" for the main table, then "entry", "entry.ref" and so on) to its
		 * SQL table alias. types maps the same prefixes to their metadata types.
		 */
		private final Map<String, String> aliases = new HashMap<>();
		private final Map<String, DynamicObjectType> types = new HashMap<>();
		/**
		 * Grows by one left join for each new prefix, so it is complete only after every path has
		 * been resolved.
		 */
		private String from;

		Joins(MainEntityType main) {
			this.main = main;
			this.from = main.getAlias() + " a";
			aliases.put("", "a");
			types.put("", main);
		}

		/**
		 * Walks every segment but the last, adding a join for each prefix not seen before, and
		 * returns the prefix with the final field name. For "entry.material.name" it joins the
		 * entry table as t1 and material's base table as t2, then returns {"entry.material",
		 * "name"}.
		 */
		private String[] walk(String path) {
			String[] segments = path.trim().split("\\.");
			String prefix = "";
			for (int i = 0; i < segments.length - 1; i++) {
				DynamicObjectType type = types.get(prefix);
				IDataEntityProperty prop = require(type, segments[i], path);
				String next = prefix.isEmpty() ? segments[i] : prefix + "." + segments[i];
				if (!aliases.containsKey(next)) {
					// "" is already mapped to "a", so the first join gets t1, the next t2, and so
					// on.
					String alias = "t" + aliases.size();
					DynamicObjectType nextType;
					String on;
					// An entry table stores its parent's primary key column under the same name,
					// so the join matches that column on both sides.
					if (prop instanceof DynamicCollectionProperty) {
						nextType = ((DynamicCollectionProperty) prop).getItemType();
						String parentPk = type.getPrimaryKey().getAlias();
						on = alias + "." + parentPk + " = " + aliases.get(prefix) + "." + parentPk;
					} else if (prop instanceof BasedataProp) {
						nextType = EntityMetadataCache.getDataEntityType(((BasedataProp) prop).getBaseEntityId());
						on = alias + "." + nextType.getPrimaryKey().getAlias() + " = " + aliases.get(prefix) + "."
								+ prop.getAlias();
					} else {
						// A plain field in the middle of a path cannot be traversed.
						throw new IllegalArgumentException("Cannot reach " + path + " through " + segments[i]);
					}
					from += " left join " + nextType.getAlias() + " " + alias + " on " + on;
					// Recording the prefix lets later paths through it reuse this join.
					aliases.put(next, alias);
					types.put(next, nextType);
				}
				prefix = next;
			}
			return new String[] { prefix, segments[segments.length - 1] };
		}

		private IDataEntityProperty require(DynamicObjectType type, String name, String path) {
			IDataEntityProperty prop = type.getProperty(name);
			if (prop == null) {
				throw new IllegalArgumentException(main.getName() + " has no field " + path);
			}
			return prop;
		}

		/**
		 * walk runs again on every call, but prefixes already seen add no join.
		 */
		IDataEntityProperty property(String path) {
			String[] at = walk(path);
			return require(types.get(at[0]), at[1], path);
		}

		String column(String path) {
			String[] at = walk(path);
			return aliases.get(at[0]) + "." + require(types.get(at[0]), at[1], path).getAlias();
		}

		/**
		 * A null array and null elements are skipped. Each condition is already parenthesised by
		 * toSql, so two filters give " where (...) and (...)".
		 */
		String where(QFilter[] filters, List<Object> params) {
			List<String> conditions = new ArrayList<>();
			for (QFilter filter : filters == null ? new QFilter[0] : filters) {
				if (filter != null) {
					conditions.add(filter.toSql(this::column, params));
				}
			}
			return conditions.isEmpty() ? "" : " where " + String.join(" and ", conditions);
		}
	}
}
