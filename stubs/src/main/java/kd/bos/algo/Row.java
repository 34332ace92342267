// Stand-in for the platform: one row of a DataSet.
package kd.bos.algo;

public class Row {
	private final RowMeta meta;
	private final Object[] values;

	Row(RowMeta meta, Object[] values) {
		this.meta = meta;
		this.values = values;
	}

	public Object get(String name) {
		return values[meta.col(name)];
	}

	public String getString(String name) {
		Object v = get(name);
		return v == null ? null : v.toString();
	}

	public Long getLong(String name) {
		Object v = get(name);
		return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
	}
}
