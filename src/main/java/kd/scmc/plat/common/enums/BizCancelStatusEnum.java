package kd.scmc.plat.common.enums;

/**
 * Cancel status of a change bill: A not cancelled.
 */
public enum BizCancelStatusEnum {

	UNCANCEL("A");

	private final String value;

	BizCancelStatusEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
