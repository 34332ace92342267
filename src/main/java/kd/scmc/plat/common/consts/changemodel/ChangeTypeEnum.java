package kd.scmc.plat.common.consts.changemodel;

/**
 * Change type of a change-bill entry row.
 */
public enum ChangeTypeEnum {

	ADDNEW("A"), UPDATE("B"), CANCEL("C");

	private final String value;

	ChangeTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
