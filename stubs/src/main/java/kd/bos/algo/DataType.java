// Stand-in for the platform: column type of a DataSet.
package kd.bos.algo;

public class DataType {
	public static final DataType LongType = new DataType("Long", 'n');
	public static final DataType IntegerType = new DataType("Integer", 'n');
	public static final DataType BigDecimalType = new DataType("BigDecimal", 'n');
	public static final DataType StringType = new DataType("String", 's');
	public static final DataType BooleanType = new DataType("Boolean", 'b');
	public static final DataType DateType = new DataType("Date", 'd');
	public static final DataType TimestampType = new DataType("Timestamp", 'd');

	private final String name;
	/** comparable family: n number, s string, b boolean, d date */
	final char kind;

	private DataType(String name, char kind) {
		this.name = name;
		this.kind = kind;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
