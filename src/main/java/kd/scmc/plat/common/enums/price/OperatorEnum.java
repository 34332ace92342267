package kd.scmc.plat.common.enums.price;

/**
 * Match operator of a quote scheme condition row ("matchflag"). The property is the comparison
 * put between the price-source column and the quote-bill column, trailing space included, e.g.
 * "right__qtyfrom &lt;= left__billentry__qty".
 */
public enum OperatorEnum {

	EQUALS("A", "= ", "等于"), GREATER("B", "> ", "大于"), GREATER_EQUALS("C", ">= ", "大于等于"),
	LESS("D", "< ", "小于"), LESS_EQUALS("E", "<= ", "小于等于"), NOT_EQUALS("F", "<> ", "不等于");

	private final String value;
	private final String proptery;
	private final String name;

	OperatorEnum(String value, String proptery, String name) {
		this.value = value;
		this.proptery = proptery;
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public static String getProptery(String value) {
		OperatorEnum e = get(value);
		return e == null ? null : e.proptery;
	}

	public static String getName(String value) {
		OperatorEnum e = get(value);
		return e == null ? "" : e.name;
	}

	private static OperatorEnum get(String value) {
		for (OperatorEnum e : values()) {
			if (e.value.equals(value)) {
				return e;
			}
		}
		return null;
	}
}
