package kd.scmc.plat.common.enums.price;

/**
 * Sort order of a quote scheme sort row ("order"): A ascending, B descending. The property is the
 * DataSet order keyword.
 */
public enum OrderEnum {

	ASC("A", "asc", "升序"), DESC("B", "desc", "降序");

	private final String value;
	private final String proptery;
	private final String name;

	OrderEnum(String value, String proptery, String name) {
		this.value = value;
		this.proptery = proptery;
		this.name = name;
	}

	public static String getProptery(String value) {
		for (OrderEnum e : values()) {
			if (e.value.equals(value)) {
				return e.proptery;
			}
		}
		return null;
	}

	/**
	 * Name of an order code or of its keyword ("asc", "desc"), since the scheme info keeps the
	 * keyword; empty when neither matches.
	 */
	public static String getName(String value) {
		for (OrderEnum e : values()) {
			if (e.value.equals(value) || e.proptery.equalsIgnoreCase(value)) {
				return e.name;
			}
		}
		return "";
	}
}
