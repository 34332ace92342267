package kd.scmc.plat.common.enums;

/**
 * Enable status of base data: 1 enabled.
 */
public enum EnableStatusEnum {

	ENABLE("1");

	private final String value;

	EnableStatusEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
