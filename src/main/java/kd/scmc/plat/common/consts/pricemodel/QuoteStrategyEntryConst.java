package kd.scmc.plat.common.consts.pricemodel;

import java.util.Arrays;
import java.util.List;

/**
 * Fields of a quote strategy (plat_quotestrategy) that pricing and its log read: the header, the
 * scheme entry (scheme, its quote bill, termination field, preconditions) and the bill condition
 * entry.
 */
public class QuoteStrategyEntryConst {

	public static List<String> getSelectorList() {
		return Arrays.asList("number", "name", "createorg", "entryentity.quotescheme",
				"entryentity.quotescheme.quoteentity", "entryentity.terminationsign",
				"entryentity.preconditionjson_tag", "entryentity.qu_precondition", "entryentity.qu_preconditiondesc",
				"conditionentryentity.quotebill", "conditionentryentity.qs_precondition_tag");
	}
}
