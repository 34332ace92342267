// Stand-in for the platform: the SQL-like expression language of DataSet filter/where/select/addField.
package kd.bos.algo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Grammar: or := and {or and}; and := not {and not}; not := [not] not | cmp;
 * cmp := primary [op primary | is [not] null | [not] in (primary, ...) | [not] like primary];
 * primary := ( or ) | 'str' | [-]number | true | false | null | cast(or as timestamp|date) | column.
 * A select item may end with an alias: "expr alias" or "expr as alias".
 */
final class Expr {
	interface Node {
		Object eval(Object[] row);
	}

	private record Col(int i) implements Node {
		public Object eval(Object[] row) {
			return row[i];
		}
	}

	private static final Set<String> OPS = Set.of("=", "==", "!=", "<>", ">", ">=", "<", "<=");

	Node node;
	/** type of the value; a plain column keeps its field's type */
	DataType type;
	/** output column name: the alias, else the column name, else the text */
	String name;

	private final RowMeta meta;
	private final String text;
	private final List<String> toks = new ArrayList<>();
	private int pos;

	private Expr(String text, RowMeta meta) {
		this.text = text;
		this.meta = meta;
	}

	static Expr column(RowMeta meta, int i) {
		Expr e = new Expr(null, meta);
		e.node = new Col(i);
		e.type = meta.getFields()[i].getDataType();
		e.name = meta.getFields()[i].getName();
		return e;
	}

	static Expr parse(String text, RowMeta meta, boolean withAlias) {
		Expr e = new Expr(text, meta);
		e.tokenize();
		e.node = e.or();
		if (withAlias && e.pos < e.toks.size()) {
			e.accept("as");
			e.name = e.next();
		} else {
			e.name = e.node instanceof Col c ? meta.getFields()[c.i()].getName() : text.trim();
		}
		if (e.pos < e.toks.size()) {
			throw e.error("unexpected '" + e.toks.get(e.pos) + "'");
		}
		return e;
	}

	private void tokenize() {
		int n = text.length();
		for (int i = 0; i < n;) {
			char c = text.charAt(i);
			int j = i + 1;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			if (c == '\'') {
				StringBuilder b = new StringBuilder("'");
				for (;; j++) {
					if (j >= n) {
						throw error("unclosed string");
					}
					char d = text.charAt(j);
					if (d == '\'' && j + 1 < n && text.charAt(j + 1) == '\'') {
						j++;
					} else if (d == '\'') {
						break;
					}
					b.append(d);
				}
				toks.add(b.toString());
				i = j + 1;
				continue;
			}
			if (Character.isLetterOrDigit(c) || c == '_' || c == '$') {
				while (j < n && (Character.isLetterOrDigit(text.charAt(j)) || "_.$".indexOf(text.charAt(j)) >= 0)) {
					j++;
				}
			} else if ("<>!=".indexOf(c) >= 0 && j < n && "=>".indexOf(text.charAt(j)) >= 0) {
				j++;
			}
			toks.add(text.substring(i, j));
			i = j;
		}
	}

	private AlgoException error(String what) {
		return new AlgoException("Bad expression (" + what + "): " + text);
	}

	private String next() {
		if (pos >= toks.size()) {
			throw error("unexpected end");
		}
		return toks.get(pos++);
	}

	private boolean accept(String word) {
		if (pos < toks.size() && toks.get(pos).equalsIgnoreCase(word)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String word) {
		if (!accept(word)) {
			throw error("expected " + word);
		}
	}

	private Node or() {
		Node l = and();
		while (accept("or")) {
			Node a = l, b = and();
			l = r -> truth(a.eval(r)) || truth(b.eval(r));
			type = DataType.BooleanType;
		}
		return l;
	}

	private Node and() {
		Node l = not();
		while (accept("and")) {
			Node a = l, b = not();
			l = r -> truth(a.eval(r)) && truth(b.eval(r));
			type = DataType.BooleanType;
		}
		return l;
	}

	private Node not() {
		if (accept("not")) {
			Node a = not();
			type = DataType.BooleanType;
			return r -> !truth(a.eval(r));
		}
		return cmp();
	}

	private Node cmp() {
		Node l = primary();
		if (accept("is")) {
			boolean neg = accept("not");
			expect("null");
			type = DataType.BooleanType;
			return r -> (l.eval(r) == null) != neg;
		}
		boolean neg = accept("not");
		if (accept("in")) {
			expect("(");
			List<Node> list = new ArrayList<>();
			if (!accept(")")) {
				do {
					list.add(primary());
				} while (accept(","));
				expect(")");
			}
			type = DataType.BooleanType;
			return r -> {
				Object v = l.eval(r);
				if (v == null) {
					return false;
				}
				for (Node e : list) {
					Object w = e.eval(r);
					if (w != null && compare(v, w) == 0) {
						return !neg;
					}
				}
				return neg;
			};
		}
		if (accept("like")) {
			Node p = primary();
			type = DataType.BooleanType;
			return r -> {
				Object v = l.eval(r), q = p.eval(r);
				return v != null && q != null && like(v.toString(), q.toString()) != neg;
			};
		}
		if (neg) {
			throw error("expected in or like after not");
		}
		if (pos < toks.size() && OPS.contains(toks.get(pos))) {
			String op = next();
			Node rt = primary();
			type = DataType.BooleanType;
			return r -> test(op, l.eval(r), rt.eval(r));
		}
		return l;
	}

	private Node primary() {
		String t = next();
		String k = t.toLowerCase();
		if (t.equals("(")) {
			Node e = or();
			expect(")");
			return e;
		}
		if (t.startsWith("'")) {
			String v = t.substring(1);
			type = DataType.StringType;
			return r -> v;
		}
		if (t.equals("-") || Character.isDigit(t.charAt(0))) {
			Object v = number(t.equals("-") ? "-" + next() : t);
			type = v instanceof Long ? DataType.LongType : DataType.BigDecimalType;
			return r -> v;
		}
		if (k.equals("null")) {
			type = DataType.StringType;
			return r -> null;
		}
		if (k.equals("true") || k.equals("false")) {
			Boolean v = Boolean.valueOf(k);
			type = DataType.BooleanType;
			return r -> v;
		}
		if (k.equals("cast") && accept("(")) {
			Node e = or();
			expect("as");
			String to = next().toLowerCase();
			expect(")");
			if (!to.equals("timestamp") && !to.equals("date")) {
				throw error("cannot cast to " + to);
			}
			type = DataType.TimestampType;
			return r -> {
				Date d = toDate(e.eval(r));
				return d == null ? null : new Timestamp(d.getTime());
			};
		}
		if (!Character.isLetter(t.charAt(0)) && t.charAt(0) != '_' && t.charAt(0) != '$') {
			throw error("unexpected '" + t + "'");
		}
		int i = meta.col(t);
		type = meta.getFields()[i].getDataType();
		return new Col(i);
	}

	private Object number(String t) {
		try {
			return t.contains(".") ? new BigDecimal(t) : (Object) Long.valueOf(t);
		} catch (NumberFormatException e) {
			try {
				return new BigDecimal(t);
			} catch (NumberFormatException e2) {
				throw error("bad number " + t);
			}
		}
	}

	static boolean truth(Object v) {
		return Boolean.TRUE.equals(v);
	}

	/** SQL-like: a comparison with null is false. */
	private static boolean test(String op, Object a, Object b) {
		if (a == null || b == null) {
			return false;
		}
		int c = compare(a, b);
		switch (op) {
			case "=":
			case "==":
				return c == 0;
			case "!=":
			case "<>":
				return c != 0;
			case ">":
				return c > 0;
			case ">=":
				return c >= 0;
			case "<":
				return c < 0;
			default:
				return c <= 0;
		}
	}

	/** Compares two non-null values: dates by time, numbers (and booleans as 1/0) by value, else as text. */
	static int compare(Object a, Object b) {
		if (a instanceof Date || b instanceof Date) {
			Date x = toDate(a), y = toDate(b);
			if (x != null && y != null) {
				return Long.compare(x.getTime(), y.getTime());
			}
		}
		if (a instanceof Number || b instanceof Number || a instanceof Boolean || b instanceof Boolean) {
			BigDecimal x = toNum(a), y = toNum(b);
			if (x != null && y != null) {
				return x.compareTo(y);
			}
		}
		return a.toString().compareTo(b.toString());
	}

	/** Value used for equality in join and group keys: 1, 1L and 1.00 are the same key. */
	static Object key(Object v) {
		if (v instanceof Number || v instanceof Boolean) {
			return toNum(v).stripTrailingZeros();
		}
		return v instanceof Date ? (Object) ((Date) v).getTime() : v;
	}

	private static BigDecimal toNum(Object v) {
		if (v instanceof BigDecimal) {
			return (BigDecimal) v;
		}
		if (v instanceof Boolean) {
			return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		if (v instanceof Double || v instanceof Float) {
			return BigDecimal.valueOf(((Number) v).doubleValue());
		}
		try {
			return new BigDecimal(v.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Date toDate(Object v) {
		if (v == null || v instanceof Date) {
			return (Date) v;
		}
		String s = v.toString().trim();
		try {
			return s.length() <= 10 ? new Timestamp(java.sql.Date.valueOf(s).getTime()) : Timestamp.valueOf(s);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static boolean like(String value, String pattern) {
		StringBuilder re = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (c == '%') {
				re.append(".*");
			} else if (c == '_') {
				re.append('.');
			} else {
				re.append("\\.[]{}()*+-?^$|".indexOf(c) >= 0 ? "\\" + c : String.valueOf(c));
			}
		}
		return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(value).matches();
	}
}
