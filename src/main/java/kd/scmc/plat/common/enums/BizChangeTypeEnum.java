package kd.scmc.plat.common.enums;

import kd.scmc.plat.common.consts.changemodel.ChangeTypeEnum;

/**
 * Display names of the change types a change-bill entry row carries.
 */
public enum BizChangeTypeEnum {

	ADDNEW(ChangeTypeEnum.ADDNEW, "新增"), UPDATE(ChangeTypeEnum.UPDATE, "变更"), CANCEL(ChangeTypeEnum.CANCEL, "取消");

	private final String value;
	private final String name;

	BizChangeTypeEnum(ChangeTypeEnum type, String name) {
		this.value = type.getValue();
		this.name = name;
	}

	/**
	 * Name of a change type code; empty for an unknown code.
	 */
	public static String getName(String value) {
		for (BizChangeTypeEnum e : values()) {
			if (e.value.equals(value)) {
				return e.name;
			}
		}
		return "";
	}
}
