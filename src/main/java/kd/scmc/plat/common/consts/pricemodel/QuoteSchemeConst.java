package kd.scmc.plat.common.consts.pricemodel;

import java.util.Arrays;
import java.util.List;

/**
 * Header fields of a quote scheme (plat_quotescheme) that pricing reads.
 */
public class QuoteSchemeConst {

	public static List<String> getSelectorList() {
		return Arrays.asList("number", "name", "pricesourceentity", "quoteentity", "quotesourceconditon",
				"quoteconditon", "returnpattern", "orgdivide", "use");
	}
}
