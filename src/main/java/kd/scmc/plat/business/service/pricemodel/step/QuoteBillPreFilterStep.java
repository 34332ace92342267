/*
 * Applies a scheme's pre-filter to the quote data set before any join, between two log-proxy
 * calls. A scheme-cache miss is recorded on the unfiltered rows, and a price-cache miss on the
 * rows left afterwards. The filter is applied only when the scheme has per-condition pre-filters.
 * The combined filter is then adapted to the field types of the quote entity's metadata and turned
 * into a filter string.
 */
package kd.scmc.plat.business.service.pricemodel.step;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.scmc.plat.business.helper.pricemodel.helper.QuoteNewHelper;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuotePolicyParam;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeInfo;
import kd.scmc.plat.business.service.pricemodel.log.QuoteLogProxy;

/**
 * 单据预过滤
 */
public class QuoteBillPreFilterStep extends QuoteStep {

  private static final Log logger = LogFactory.getLog(QuoteBillPreFilterStep.class);

  @Override
  public void excute(QuotePolicyParam quotePolicyParam, QuoteSchemeInfo quoteSchemeInfo,
      QuoteLogProxy logProxy) {

    // 未命中取价方案缓存
    logProxy.missSchemeCache(quotePolicyParam.getQuoteDataSet(), quoteSchemeInfo.getId(), quotePolicyParam.getQccInfo());

    MainEntityType headType = EntityMetadataCache.getDataEntityType(quoteSchemeInfo.getQuoteType());
    QFilter totalFilter = quoteSchemeInfo.getQuotePreFilter();
    List<QFilter> conditionFilters = quoteSchemeInfo.getQuotePreFilters();
    // An empty per-condition list skips filtering, whatever the combined filter holds.
    if (conditionFilters.size() > 0) {
      String conditionStr = QuoteNewHelper.dataTypeAdapte(totalFilter, headType);
      DataSet quoteDataSet = quotePolicyParam.getQuoteDataSet();
      quoteDataSet = quoteDataSet.filter(conditionStr);
      quotePolicyParam.setQuoteDataSet(quoteDataSet);
    }

    // 未命中价格缓存
    logProxy.missPriceCache(quotePolicyParam.getQuoteDataSet(), quoteSchemeInfo.getId(), quotePolicyParam.getQccInfo());
  }

}
