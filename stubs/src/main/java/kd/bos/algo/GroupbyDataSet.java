// Stand-in for the platform: a pending group-by of a DataSet (groups in order of first appearance).
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {
	private record Agg(CustomAggFunction<Object> f, int field, String alias, DataType type) {
	}

	private final DataSet src;
	private final int[] keys;
	private final List<Agg> aggs = new ArrayList<>();

	GroupbyDataSet(DataSet src, int[] keys) {
		this.src = src;
		this.keys = keys;
	}

	/** Adds the row count of each group as a Long column named "count". */
	public GroupbyDataSet count() {
		aggs.add(new Agg(null, -1, "count", DataType.LongType));
		return this;
	}

	@SuppressWarnings("unchecked")
	public GroupbyDataSet agg(CustomAggFunction<?> f, String field, String alias) {
		aggs.add(new Agg((CustomAggFunction<Object>) f, src.getRowMeta().col(field), alias, f.getResultDataType()));
		return this;
	}

	public DataSet finish() {
		Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
		for (Object[] r : src.rows) {
			List<Object> k = new ArrayList<>(keys.length);
			for (int i : keys) {
				k.add(Expr.key(r[i]));
			}
			groups.computeIfAbsent(k, x -> new ArrayList<>()).add(r);
		}
		Field[] fs = src.getRowMeta().getFields();
		String[] names = new String[keys.length + aggs.size()];
		DataType[] types = new DataType[names.length];
		for (int i = 0; i < names.length; i++) {
			Agg a = i < keys.length ? null : aggs.get(i - keys.length);
			names[i] = a == null ? fs[keys[i]].getName() : a.alias();
			types[i] = a == null ? fs[keys[i]].getDataType() : a.type();
		}
		List<Object[]> out = new ArrayList<>();
		for (List<Object[]> g : groups.values()) {
			Object[] o = new Object[names.length];
			for (int i = 0; i < keys.length; i++) {
				o[i] = g.get(0)[keys[i]];
			}
			for (int i = 0; i < aggs.size(); i++) {
				Agg a = aggs.get(i);
				if (a.f() == null) {
					o[keys.length + i] = (long) g.size();
					continue;
				}
				Object acc = a.f().newAggValue();
				for (Object[] r : g) {
					acc = a.f().addValue(acc, r[a.field()]);
				}
				o[keys.length + i] = a.f().getResult(acc);
			}
			out.add(o);
		}
		return new DataSet(new RowMeta(names, types), out);
	}
}
