package kd.scmc.plat.common.enums.price;

/**
 * Type of a quote log: A normal, B exception.
 */
public enum LogTypeEnum {

	NORMAL("A"), EXCEPTION("B");

	private final String value;

	LogTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
