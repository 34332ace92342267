package kd.scmc.plat.common.enums.price;

/**
 * Price cover rule of a quote strategy ("pricecoverrule"): A a fetched price overwrites the
 * bill's price, B it does not.
 */
public enum PriceCoverEnum {

	COVER("A", "覆盖"), NOTCOVER("B", "不覆盖");

	private final String value;
	private final String name;

	PriceCoverEnum(String value, String name) {
		this.value = value;
		this.name = name;
	}

	/**
	 * Name of a rule code; empty for an unknown code.
	 */
	public static String getName(String value) {
		for (PriceCoverEnum e : values()) {
			if (e.value.equals(value)) {
				return e.name;
			}
		}
		return "";
	}
}
