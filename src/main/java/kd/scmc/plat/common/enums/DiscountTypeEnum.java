package kd.scmc.plat.common.enums;

/**
 * Discount type of a bill entry row: A discount rate (%), B discount amount per unit, C no discount.
 */
public enum DiscountTypeEnum {

	DISRATE("A"), UNITDIS("B"), NULL("C");

	private final String value;

	DiscountTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
