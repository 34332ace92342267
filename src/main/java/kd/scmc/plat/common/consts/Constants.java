/*
 * Shared BigDecimal zero and one, the library's own constants.
 */
package kd.scmc.plat.common.consts;

import java.math.BigDecimal;

public class Constants {

	public static final BigDecimal ZERO = BigDecimal.ZERO;

	public static final BigDecimal ONE = BigDecimal.ONE;
}
