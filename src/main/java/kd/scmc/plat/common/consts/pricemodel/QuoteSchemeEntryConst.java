package kd.scmc.plat.common.consts.pricemodel;

import java.util.Arrays;
import java.util.List;

/**
 * Fields of the mapping entry of a quote scheme (conditions and results).
 */
public class QuoteSchemeEntryConst {

	public static List<String> getSelectorList() {
		return Arrays.asList("entryentity.quotepattern", "entryentity.quotesign", "entryentity.quotesignname",
				"entryentity.sourcesign", "entryentity.sourcesignname", "entryentity.matchflag");
	}
}
