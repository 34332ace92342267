// Stand-in for the platform: an in-memory table (rows of Object[] with a RowMeta); every operation returns a new DataSet and spends this one (read once, as on the platform).
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {
	private final RowMeta meta;
	final List<Object[]> rows;
	private boolean used;

	DataSet(RowMeta meta, List<Object[]> rows) {
		this.meta = meta;
		this.rows = rows;
	}

	/** Builds a DataSet whose columns are the given expressions evaluated on each row. */
	static DataSet of(List<Expr> exprs, List<Object[]> rows) {
		RowMeta meta = new RowMeta(exprs.stream().map(e -> e.name).toArray(String[]::new),
				exprs.stream().map(e -> e.type).toArray(DataType[]::new));
		List<Object[]> out = new ArrayList<>(rows.size());
		for (Object[] r : rows) {
			Object[] o = new Object[exprs.size()];
			for (int i = 0; i < o.length; i++) {
				o[i] = exprs.get(i).node.eval(r);
			}
			out.add(o);
		}
		return new DataSet(meta, out);
	}

	public RowMeta getRowMeta() {
		return meta;
	}

	/** The rows, for one pass: as on the platform, a DataSet is read once and then spent (copy() first to read it again). */
	List<Object[]> take() {
		List<Object[]> unread = unread();
		used = true;
		return unread;
	}

	private List<Object[]> unread() {
		if (used) {
			throw new AlgoException("DataSet already read or closed");
		}
		return rows;
	}

	public DataSet copy() {
		return new DataSet(meta, new ArrayList<>(unread()));
	}

	@Override
	public void close() {
		used = true;
	}

	@Override
	public Iterator<Row> iterator() {
		Iterator<Object[]> it = take().iterator();
		return new Iterator<Row>() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public Row next() {
				return new Row(meta, it.next());
			}
		};
	}

	public DataSet filter(String expr) {
		Expr e = Expr.parse(expr, meta, false);
		List<Object[]> out = new ArrayList<>();
		for (Object[] r : take()) {
			if (Expr.truth(e.node.eval(r))) {
				out.add(r);
			}
		}
		return new DataSet(meta, out);
	}

	public DataSet where(String expr) {
		return filter(expr);
	}

	/** Items are "column", "column alias", "'literal' alias" or "expression alias". */
	public DataSet select(String[] fields) {
		List<Expr> exprs = new ArrayList<>();
		for (String f : fields) {
			exprs.add(Expr.parse(f, meta, true));
		}
		return of(exprs, take());
	}

	public DataSet addField(String expr, String alias) {
		List<Expr> exprs = columns();
		Expr e = Expr.parse(expr, meta, false);
		e.name = alias;
		exprs.add(e);
		return of(exprs, take());
	}

	public DataSet addNullField(String name) {
		List<Expr> exprs = columns();
		Expr e = Expr.parse("null", meta, false);
		e.name = name;
		exprs.add(e);
		return of(exprs, take());
	}

	List<Expr> columns() {
		List<Expr> exprs = new ArrayList<>();
		for (int i = 0; i < meta.getFieldCount(); i++) {
			exprs.add(Expr.column(meta, i));
		}
		return exprs;
	}

	/** Items are "field [asc|desc]"; stable, nulls first when ascending. */
	public DataSet orderBy(String[] fields) {
		Comparator<Object[]> cmp = (a, b) -> 0;
		for (String f : fields) {
			String[] p = f.trim().split("\\s+");
			int i = meta.col(p[0]);
			Comparator<Object[]> c = (a, b) -> a[i] == null ? (b[i] == null ? 0 : -1) : b[i] == null ? 1 : Expr.compare(a[i], b[i]);
			cmp = cmp.thenComparing(p.length > 1 && p[1].equalsIgnoreCase("desc") ? c.reversed() : c);
		}
		List<Object[]> out = new ArrayList<>(take());
		out.sort(cmp);
		return new DataSet(meta, out);
	}

	public JoinDataSet join(DataSet other, JoinType type) {
		JoinDataSet join = new JoinDataSet(this, other, type);
		take();
		other.take();
		return join;
	}

	public GroupbyDataSet groupBy(String[] fields) {
		GroupbyDataSet groupBy = new GroupbyDataSet(this, Arrays.stream(fields).mapToInt(meta::col).toArray());
		take();
		return groupBy;
	}
}
