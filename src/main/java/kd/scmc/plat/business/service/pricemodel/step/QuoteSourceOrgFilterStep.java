/*
 * When the scheme divides by organization, narrows the price source query to the quote
 * organization by and-ing an equality on the source entity's main organization field into the
 * scheme's source filter, which QuoteSourceFilterStep later applies.
 */
package kd.scmc.plat.business.service.pricemodel.step;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuotePolicyParam;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeInfo;
import kd.scmc.plat.business.service.pricemodel.log.QuoteLogProxy;

public class QuoteSourceOrgFilterStep extends QuoteStep{

	@Override
	public void excute(QuotePolicyParam quotePolicyParam, QuoteSchemeInfo quoteSchemeInfo,QuoteLogProxy logProxy) {

		// 价格来源单据类型
		MainEntityType headType = EntityMetadataCache.getDataEntityType(quoteSchemeInfo.getQuoteSrcType());
		
		if(!quoteSchemeInfo.isOrgDivide()) {
			return;
		}
		
		// 直接取主组织字段来过滤
		// 注: 不包含二级、三级业务组织
		String orgProperty = headType.getMainOrg();
		// With no main organization field declared, the source filter is left unchanged.
		if (StringUtils.isNotEmpty(orgProperty)) {
			QFilter orgIdFilter = new QFilter(orgProperty, "=", quotePolicyParam.getQuoteOrgID());
			quoteSchemeInfo.setQuoteSrcFilter(orgIdFilter.and(quoteSchemeInfo.getQuoteSrcFilter()));
		}
	}
}
