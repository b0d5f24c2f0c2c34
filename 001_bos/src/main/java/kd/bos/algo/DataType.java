/*
 * Describes the type of a data set field and maps a Java class to one of seven shared constants.
 * The constructor is private, so these constants are the only instances and can be compared with
 * ==, as GroupbyDataSet does. The of method picks a type for a value class, and any class it does
 * not recognise falls back to AnyType.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The type of a data set field, with the Java class of its values.
 */
public class DataType {

	public static final DataType StringType = new DataType("String", String.class);
	public static final DataType IntegerType = new DataType("Integer", Integer.class);
	public static final DataType LongType = new DataType("Long", Long.class);
	public static final DataType BigDecimalType = new DataType("BigDecimal", BigDecimal.class);
	public static final DataType BooleanType = new DataType("Boolean", Boolean.class);
	public static final DataType DateType = new DataType("Date", Date.class);
	public static final DataType AnyType = new DataType("Any", Object.class);

	private final String name;
	private final Class<?> javaType;

	private DataType(String name, Class<?> javaType) {
		this.name = name;
		this.javaType = javaType;
	}

	public Class<?> getJavaType() {
		return javaType;
	}

	public static DataType of(Class<?> javaType) {
		// Matches by class identity, so primitive classes such as int.class find no entry here.
		for (DataType type : new DataType[] { StringType, IntegerType, LongType, BigDecimalType, BooleanType }) {
			if (type.javaType == javaType) {
				return type;
			}
		}
		// Date and its subclasses, e.g. java.sql.Timestamp, map to DateType; every other class
		// becomes AnyType.
		return Date.class.isAssignableFrom(javaType) ? DateType : AnyType;
	}

	@Override
	public String toString() {
		return name;
	}
}
