/*
 * Variant of QuoteCollectStep that keeps every candidate row instead of one per id. It only orders
 * the rows, by left id fields and then the scheme's sort entries when any are configured, and
 * skips both the top-row and the single-value reductions. All rows are logged as matches and as
 * price-cache hits, then go through buildResult. Because needReduce returns false, the log search
 * fields stay in the stored result set.
 */
package kd.scmc.plat.business.service.pricemodel.step;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuotePolicyParam;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeInfo;
import kd.scmc.plat.business.service.pricemodel.log.QuoteLogProxy;

/**
 * 价格排序
 */
public class QuoteMultiCollectStep extends QuoteCollectStep {

  private static final Log log = LogFactory.getLog(QuoteMultiCollectStep.class);

  @Override
  public void excute(QuotePolicyParam quotePolicyParam, QuoteSchemeInfo quoteSchemeInfo, QuoteLogProxy logProxy) {

    DataSet result = quotePolicyParam.getResultSet();

    List<String> sorter = new ArrayList<>();
    if (quoteSchemeInfo.getSortSignAlias().size() > 0) {
      for (int i = 0; i < quoteSchemeInfo.getSortSignAlias().size(); i++) {
        String sign = quoteSchemeInfo.getSortSignAlias().get(i);
        sorter.add(
            new StringBuffer(sign).append(" ").append(quoteSchemeInfo.getSortOrders().get(i)).toString());
      }
    }

    if (sorter.size() > 0) {
      // 根据排序字段排序
      List<String> newSorter = new ArrayList<>();
      newSorter.addAll(quotePolicyParam.getQccInfo().getLEFTIDFIELDS());
      newSorter.addAll(sorter);
      // Without sort entries, the rows keep their incoming order.
      result = result.orderBy(newSorter.toArray(new String[0]));
    }

    logProxy.addMatchAllPriceCache(quoteSchemeInfo.getId(), result);
    logProxy.shootPriceCache(result, quoteSchemeInfo.getId(), quotePolicyParam.getQccInfo());

    result = buildResult(quotePolicyParam, quoteSchemeInfo, result, logProxy);
    quotePolicyParam.setResultSet(result);

  }

  @Override
  protected boolean needReduce() {

    return false;
  }
}
