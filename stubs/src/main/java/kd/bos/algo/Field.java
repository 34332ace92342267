// Stand-in for the platform: one column of a RowMeta.
package kd.bos.algo;

public class Field {
	private final String name;
	private final DataType dataType;

	Field(String name, DataType dataType) {
		this.name = name;
		this.dataType = dataType;
	}

	public String getName() {
		return name;
	}

	public DataType getDataType() {
		return dataType;
	}
}
