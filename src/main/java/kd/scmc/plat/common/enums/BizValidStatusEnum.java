package kd.scmc.plat.common.enums;

/**
 * Valid status of a change bill: A not yet in force.
 */
public enum BizValidStatusEnum {

	UNVALID("A");

	private final String value;

	BizValidStatusEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
