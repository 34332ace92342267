// Stand-in for the platform: turns a FilterCondition into QFilters on an entity type, and describes it in words.
package kd.bos.entity.filter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition.FilterRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
	private final MainEntityType entityType;
	private final List<FilterRow> rows;
	private QFilter qFilter;
	private List<QFilter> qFilters;
	private String desc;
	private List<String> tokens; // "(", ")", "and", "or" and row indexes, for the parser below
	private int pos;

	public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
		this.entityType = entityType;
		this.rows = condition == null ? Collections.emptyList() : condition.filterRows;
	}

	public void buildFilter() {
		qFilters = new ArrayList<>();
		tokens = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.size(); i++) {
			FilterRow r = rows.get(i);
			qFilters.add(rowFilter(r));
			String left = r.leftBracket == null ? "" : r.leftBracket.trim(), right = r.rightBracket == null ? "" : r.rightBracket.trim();
			if (!left.replace("(", "").isEmpty() || !right.replace(")", "").isEmpty())
				throw new IllegalArgumentException("Bad bracket in filter row " + (i + 1));
			left.chars().forEach(c -> tokens.add("("));
			tokens.add(String.valueOf(i));
			right.chars().forEach(c -> tokens.add(")"));
			sb.append(left).append(left.isEmpty() ? "" : " ").append(describe(r)).append(right.isEmpty() ? "" : " ").append(right);
			if (i < rows.size() - 1) {
				String logic = "or".equalsIgnoreCase(r.logic) ? "or" : "and";
				tokens.add(logic);
				sb.append(' ').append(logic).append(' ');
			}
		}
		desc = sb.toString();
		pos = 0;
		qFilter = rows.isEmpty() ? QFilter.of("1=1") : expr();
		if (pos < tokens.size())
			throw new IllegalArgumentException("Unbalanced brackets in filter condition: " + desc);
	}

	/** All rows combined by their and/or and brackets ("1=1" for no rows). */
	public QFilter getQFilter() {
		return qFilter;
	}

	/** One plain filter per row, in row order. */
	public List<QFilter> getQFilters() {
		return qFilters;
	}

	/** The condition in words: field display names, compare types and values, with the brackets and and/or. */
	public String getFilterStringDesc() {
		return desc;
	}

	// expr := term ("or" term)* ; term := factor ("and" factor)* ; factor := "(" expr ")" | row.
	// and()/or() append a nest to their receiver, and QFilter reads a receiver's nests with "and" binding tighter than
	// "or"; so a bracketed group holding "or" nests is wrapped in "1=1 and (...)" before an "and" is appended to it.
	// The tree gets its own row filters, so rewriting it (QuoteNewHelper.dataTypeAdapte) leaves getQFilters() as it is.
	private QFilter expr() {
		QFilter f = term();
		while (pos < tokens.size() && tokens.get(pos).equals("or")) {
			pos++;
			f = f.or(term());
		}
		return f;
	}

	private QFilter term() {
		QFilter f = factor();
		boolean orGroup = f.getNests(false).stream().anyMatch(n -> n.getOp().equals("or"));
		if (orGroup && pos < tokens.size() && tokens.get(pos).equals("and"))
			f = QFilter.of("1=1").and(f);
		while (pos < tokens.size() && tokens.get(pos).equals("and")) {
			pos++;
			f = f.and(factor());
		}
		return f;
	}

	private QFilter factor() {
		if (pos >= tokens.size())
			throw new IllegalArgumentException("Unbalanced brackets in filter condition: " + desc);
		String t = tokens.get(pos++);
		if (!t.equals("("))
			return rowFilter(rows.get(Integer.parseInt(t)));
		QFilter f = expr();
		if (pos >= tokens.size() || !tokens.get(pos++).equals(")"))
			throw new IllegalArgumentException("Unbalanced brackets in filter condition: " + desc);
		return f;
	}

	private QFilter rowFilter(FilterRow r) {
		String cp = r.compareType.trim().toLowerCase();
		IDataEntityProperty p = property(r.fieldName);
		Object value = null;
		if (cp.equals("in")) {
			List<Object> list = new ArrayList<>();
			for (String v : r.values)
				list.add(convert(p, v));
			value = list;
		} else if (cp.equals("is null"))
			value = new QEmptyValue();
		else if (!cp.equals("is not null"))
			value = convert(p, r.value);
		return new QFilter(r.fieldName, cp, value);
	}

	private String describe(FilterRow r) {
		StringBuilder sb = new StringBuilder(displayName(r.fieldName)).append(' ').append(r.compareType.trim().toLowerCase());
		if (r.compareType.trim().equalsIgnoreCase("in"))
			sb.append(" (").append(String.join(", ", r.values)).append(')');
		else if (!r.compareType.trim().toLowerCase().startsWith("is "))
			sb.append(' ').append(r.value);
		return sb.toString();
	}

	// Dates become Date, numbers (and the key of a referenced entity) their number type; the rest stays text.
	private static Object convert(IDataEntityProperty p, String v) {
		if (v == null)
			return null;
		if (p instanceof DateProp || p instanceof DateTimeProp) {
			try {
				return new SimpleDateFormat(v.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(v.trim());
			} catch (ParseException e) {
				throw new IllegalArgumentException("Bad date '" + v + "' for field " + p.getName());
			}
		}
		if (p instanceof BasedataProp)
			p = ((BasedataProp) p).getComplexType().getPrimaryKey();
		if (p instanceof LongProp || p instanceof IntegerProp || p instanceof DecimalProp)
			return ((DynamicProperty) p).convert(v);
		return v;
	}

	// The property at the end of a dotted path; the first name may also be a field of an entry. Null when unknown.
	private IDataEntityProperty property(String path) {
		List<IDataEntityProperty> props = path(path);
		return props.size() == path.split("\\.").length ? props.get(props.size() - 1) : null;
	}

	private String displayName(String path) {
		List<IDataEntityProperty> props = path(path);
		String[] names = path.split("\\.");
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < names.length; i++) {
			String n = i < props.size() && props.get(i).getDisplayName() != null ? props.get(i).getDisplayName().getLocaleValue() : null;
			shown.add(n == null || n.isEmpty() ? names[i] : n);
		}
		return String.join(".", shown);
	}

	private List<IDataEntityProperty> path(String path) {
		List<IDataEntityProperty> props = new ArrayList<>();
		DynamicObjectType type = entityType;
		for (String name : path.split("\\.")) {
			IDataEntityProperty p = type == null ? null : props.isEmpty() ? ((EntityType) type).findProperty(name) : type.getProperty(name);
			if (p == null)
				break;
			props.add(p);
			type = p instanceof EntryProp ? ((EntryProp) p).getItemType() : p instanceof BasedataProp ? ((BasedataProp) p).getComplexType() : null;
		}
		return props;
	}
}
