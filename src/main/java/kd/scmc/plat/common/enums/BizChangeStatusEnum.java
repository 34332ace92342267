package kd.scmc.plat.common.enums;

/**
 * Change status of a change bill: A not yet changed.
 */
public enum BizChangeStatusEnum {

	UNCHANGE("A");

	private final String value;

	BizChangeStatusEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
