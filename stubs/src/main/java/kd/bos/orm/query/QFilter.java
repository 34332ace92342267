// Stand-in for the platform: a filter condition "property cp value" with nested and/or filters.
// toString prints the expression language of the in-memory DataSet filter: 'text', numbers, true/false,
// dates as 'yyyy-MM-dd HH:mm:ss', in (...), nests in parentheses (and binds tighter than or).
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String property;
	private String cp;
	private Object value;
	private boolean expressValue;
	private final List<QFilterNest> nests = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this(property, cp, value, false);
	}

	/** isExpressValue: the value is the name of another property. */
	public QFilter(String property, String cp, Object value, boolean isExpressValue) {
		this.property = property;
		this.cp = cp == null ? null : cp.trim().toLowerCase().replaceAll("\\s+", " ");
		this.value = value;
		this.expressValue = isExpressValue;
	}

	private static final Pattern SIMPLE = Pattern.compile("\\s*(\\w+)\\s*(!?=)\\s*(\\d+)\\s*");

	/** A filter from a constant comparison such as "1=1" or "1!=1" (property "1"). */
	public static QFilter of(String expression) {
		// Only a word, then = or !=, then an unsigned integer is parsed here, and any other
		// expression throws IllegalArgumentException. The platform's QFilter.of also takes general
		// filter expressions with ? placeholders filled from further arguments, and this stub has
		// no parameter for those.
		Matcher m = SIMPLE.matcher(expression);
		if (!m.matches())
			throw new IllegalArgumentException("Unsupported filter expression: " + expression);
		return new QFilter(m.group(1), m.group(2), Integer.valueOf(m.group(3)));
	}

	public QFilter and(QFilter filter) {
		nests.add(new QFilterNest("and", filter));
		return this;
	}

	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}

	public QFilter or(QFilter filter) {
		nests.add(new QFilterNest("or", filter));
		return this;
	}

	/** The nested filters; recursive = true also lists the nests of the nests. */
	public List<QFilterNest> getNests(boolean recursive) {
		List<QFilterNest> l = new ArrayList<>();
		for (QFilterNest n : nests) {
			l.add(n);
			if (recursive)
				l.addAll(n.getFilter().getNests(true));
		}
		return l;
	}

	public String getProperty() {
		return property;
	}

	public String getCP() {
		return cp;
	}

	public Object getValue() {
		return value;
	}

	public boolean isExpressValue() {
		return expressValue;
	}

	public void __setProperty(String property) {
		this.property = property;
	}

	public void __setValue(Object value) {
		this.value = value;
	}

	public void __setCP(String cp) {
		this.cp = cp;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(property).append(' ').append(cp);
		if (!cp.startsWith("is ")) {
			sb.append(' ');
			if (expressValue)
				sb.append(value);
			else if (cp.endsWith("in")) {
				List<String> items = new ArrayList<>();
				for (Object o : values(value))
					items.add(text(o));
				sb.append('(').append(items.isEmpty() ? "null" : String.join(",", items)).append(')');
			} else
				sb.append(text(value));
		}
		for (QFilterNest n : nests)
			sb.append(' ').append(n);
		return sb.toString();
	}

	/** The items of an in-list value (a collection, an array or one value). */
	public static List<Object> values(Object value) {
		List<Object> l = new ArrayList<>();
		if (value instanceof Collection)
			l.addAll((Collection<?>) value);
		else if (value != null && value.getClass().isArray())
			for (int i = 0; i < Array.getLength(value); i++)
				l.add(Array.get(value, i));
		else
			l.add(value);
		return l;
	}

	private static String text(Object v) {
		if (v instanceof DynamicObject)
			v = ((DynamicObject) v).getPkValue();
		if (v == null)
			return "null";
		if (v instanceof QEmptyValue || v instanceof Boolean)
			return v.toString();
		if (v instanceof BigDecimal)
			return ((BigDecimal) v).toPlainString();
		if (v instanceof Number)
			return v.toString();
		if (v instanceof Date)
			return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) + "'";
		return "'" + v.toString().replace("'", "''") + "'";
	}

	public static class QFilterNest implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private final String op;
		private final QFilter filter;

		public QFilterNest(String op, QFilter filter) {
			this.op = op;
			this.filter = filter;
		}

		public String getOp() {
			return op;
		}

		public QFilter getFilter() {
			return filter;
		}

		@Override
		public String toString() {
			return op + " (" + filter + ")";
		}
	}
}
