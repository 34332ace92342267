package kd.scmc.plat.common.consts.pricemodel;

import java.util.Arrays;
import java.util.List;

/**
 * Fields of the price sort entry of a quote scheme.
 */
public class QuoteSchemeSortEntryConst {

	public static List<String> getSelectorList() {
		return Arrays.asList("pricesortentity.sortsign", "pricesortentity.sortsignname", "pricesortentity.order");
	}
}
