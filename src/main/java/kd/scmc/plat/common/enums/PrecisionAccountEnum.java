package kd.scmc.plat.common.enums;

/**
 * Rounding ("precisionaccount") of a measure unit: 1 round half up, 2 round down (truncate), 3 round
 * up (carry). Each maps to the java.math rounding-mode int that BigDecimal.setScale takes.
 */
public enum PrecisionAccountEnum {

	HALF_UP(1, 4), DOWN(2, 1), UP(3, 0);

	private final int value;
	private final int roundingMode;

	PrecisionAccountEnum(int value, int roundingMode) {
		this.value = value;
		this.roundingMode = roundingMode;
	}

	/**
	 * Rounding mode for a unit's rounding value; an unknown value rounds half up (4).
	 */
	public static int getEnumByVal(int value) {
		for (PrecisionAccountEnum e : values()) {
			if (e.value == value) {
				return e.roundingMode;
			}
		}
		return HALF_UP.roundingMode;
	}
}
