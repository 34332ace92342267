/*
 * Base type for one stage of price fetching; each stage reads or updates the policy parameter and
 * scheme info passed to excute.
 */
package kd.scmc.plat.business.service.pricemodel.step;

import kd.scmc.plat.business.helper.pricemodel.pojo.QuotePolicyParam;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeInfo;
import kd.scmc.plat.business.service.pricemodel.log.QuoteLogProxy;

public abstract class QuoteStep {
	
	public abstract void excute(QuotePolicyParam quotePolicyParam, QuoteSchemeInfo quoteSchemeInfo,QuoteLogProxy logProxy);

}
