// Stand-in for the platform: a pending join of two DataSets (hash join on the "on" pairs).
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoinDataSet {
	private final DataSet left, right;
	private final JoinType type;
	private final List<int[]> on = new ArrayList<>();
	private boolean nullAsZero;
	private List<Expr> leftSel, rightSel;

	JoinDataSet(DataSet left, DataSet right, JoinType type) {
		this.left = left;
		this.right = right;
		this.type = type;
	}

	/** Adds a key pair; the two fields must be of the same family (number, text, boolean, date). */
	public JoinDataSet on(String leftField, String rightField) {
		int l = left.getRowMeta().col(leftField), r = right.getRowMeta().col(rightField);
		DataType lt = left.getRowMeta().getFields()[l].getDataType(), rt = right.getRowMeta().getFields()[r].getDataType();
		if (lt != null && rt != null && lt.kind != rt.kind) {
			throw new AlgoException("Join field type mismatch: " + leftField + "(" + lt + ") = " + rightField + "(" + rt + ")");
		}
		on.add(new int[] {l, r});
		return this;
	}

	public JoinDataSet hint(JoinHint hint) {
		nullAsZero = hint.nullAsZero;
		return this;
	}

	/** Items of each side are "field" or "field alias". */
	public JoinDataSet select(String[] leftFields, String[] rightFields) {
		leftSel = parse(leftFields, left.getRowMeta());
		rightSel = parse(rightFields, right.getRowMeta());
		return this;
	}

	private static List<Expr> parse(String[] items, RowMeta meta) {
		List<Expr> exprs = new ArrayList<>();
		for (String s : items) {
			exprs.add(Expr.parse(s, meta, true));
		}
		return exprs;
	}

	/** Inner: one row per matching pair; left: unmatched left rows once, with nulls on the right. */
	public DataSet finish() {
		List<Expr> ls = leftSel != null ? leftSel : left.columns(), rs = rightSel != null ? rightSel : right.columns();
		Map<List<Object>, List<Object[]>> index = new HashMap<>();
		for (Object[] r : right.rows) {
			List<Object> k = key(r, 1);
			if (k != null) {
				index.computeIfAbsent(k, x -> new ArrayList<>()).add(r);
			}
		}
		List<Object[]> out = new ArrayList<>();
		for (Object[] l : left.rows) {
			List<Object> k = key(l, 0);
			List<Object[]> match = k == null ? null : index.get(k);
			if (match != null) {
				for (Object[] r : match) {
					out.add(row(ls, l, rs, r));
				}
			} else if (type == JoinType.LEFT) {
				out.add(row(ls, l, rs, null));
			}
		}
		List<Expr> all = new ArrayList<>(ls);
		all.addAll(rs);
		// the joined rows already hold the selected values: pass them through by position
		RowMeta meta = new RowMeta(all.stream().map(e -> e.name).toArray(String[]::new), all.stream().map(e -> e.type).toArray(DataType[]::new));
		return new DataSet(meta, out);
	}

	/** Key of a row on one side, or null when a key value is null and nulls do not match. */
	private List<Object> key(Object[] row, int side) {
		List<Object> k = new ArrayList<>(on.size());
		for (int[] p : on) {
			Object v = row[p[side]];
			if (v == null && !nullAsZero) {
				return null;
			}
			k.add(Expr.key(v == null ? BigDecimal.ZERO : v));
		}
		return k;
	}

	private static Object[] row(List<Expr> ls, Object[] l, List<Expr> rs, Object[] r) {
		Object[] o = new Object[ls.size() + rs.size()];
		for (int i = 0; i < ls.size(); i++) {
			o[i] = ls.get(i).node.eval(l);
		}
		for (int i = 0; i < rs.size(); i++) {
			o[ls.size() + i] = r == null ? null : rs.get(i).node.eval(r);
		}
		return o;
	}
}
