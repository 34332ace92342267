package kd.scmc.plat.common.enums.price;

/**
 * Return pattern of a quote scheme: A top level, one price per row (any other value returns every candidate).
 */
public enum ReturnPatternEnum {

	TOP_LEVEL("A");

	private final String value;

	ReturnPatternEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
