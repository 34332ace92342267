// Stand-in for the platform: column names and types of a DataSet.
package kd.bos.algo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RowMeta {
	private final Field[] fields;
	private final Map<String, Integer> index = new HashMap<>();

	public RowMeta(String[] names, DataType[] types) {
		fields = new Field[names.length];
		for (int i = 0; i < names.length; i++) {
			fields[i] = new Field(names[i], types[i]);
			index.putIfAbsent(names[i], i);
		}
	}

	public Field[] getFields() {
		return fields;
	}

	public int getFieldCount() {
		return fields.length;
	}

	public String[] getFieldNames() {
		return Arrays.stream(fields).map(Field::getName).toArray(String[]::new);
	}

	public Field getField(String name) {
		return fields[col(name)];
	}

	/** Index of a column: exact name first, then ignoring case. */
	int col(String name) {
		Integer i = index.get(name);
		if (i != null) {
			return i;
		}
		for (int k = 0; k < fields.length; k++) {
			if (fields[k].getName().equalsIgnoreCase(name)) {
				return k;
			}
		}
		throw new AlgoException("Field '" + name + "' not found in " + Arrays.toString(getFieldNames()));
	}
}
