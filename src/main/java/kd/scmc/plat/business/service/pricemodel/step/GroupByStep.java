/*
 * A quote step whose execute body is empty: it reads and sets nothing on the policy parameter, so
 * the result set passes through as it was.
 */
package kd.scmc.plat.business.service.pricemodel.step;

import kd.scmc.plat.business.helper.pricemodel.pojo.QuotePolicyParam;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeInfo;
import kd.scmc.plat.business.service.pricemodel.log.QuoteLogProxy;

/**
 * 汇总
 */
public class GroupByStep extends QuoteStep {

  @Override
  public void excute(QuotePolicyParam quotePolicyParam, QuoteSchemeInfo quoteSchemeInfo,
      QuoteLogProxy logProxy) {

  }

}
