package kd.scmc.plat.common.enums;

/**
 * Bill status: A saved, C audited.
 */
public enum StatusEnum {

	SAVE("A"), AUDIT("C");

	private final String value;

	StatusEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
