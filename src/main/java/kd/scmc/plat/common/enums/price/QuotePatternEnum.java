package kd.scmc.plat.common.enums.price;

/**
 * Pattern of a quote scheme mapping row: A condition (any other value is a result mapping).
 */
public enum QuotePatternEnum {

	CONDITION("A");

	private final String value;

	QuotePatternEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
