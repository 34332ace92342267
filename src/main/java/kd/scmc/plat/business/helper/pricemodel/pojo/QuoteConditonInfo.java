/*
 * Holds one precondition filter that starts as always true or always false and has further parsed
 * conditions ANDed onto it.
 */
package kd.scmc.plat.business.helper.pricemodel.pojo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.orm.query.QFilter;
import kd.scmc.plat.business.helper.pricemodel.helper.QuoteHelper;

/**
 *构建合并的前置条件Filter
 */
public class QuoteConditonInfo {

	private QFilter qs_preFilter;

	public QuoteConditonInfo(boolean match) {
		if (match) {
			qs_preFilter = QFilter.of("1=1");
		} else {
			qs_preFilter = QFilter.of("1!=1");
		}
	}

	/**
	 * Parses the condition's qs_precondition_tag through QuoteHelper for the given quote type and
	 * ANDs the result on; a null builder leaves the filter as it was. Returns this so calls can be
	 * chained. A false seed stays unmatched whatever is added.
	 */
	public QuoteConditonInfo generateQuoteConditonInfo(DynamicObject conditon, String quoteType) {
		String qs_preCondition_tag = conditon.getString("qs_precondition_tag");

		FilterBuilder qs_preConditionBuilder = QuoteHelper.convertFullStringToQFilter(qs_preCondition_tag,
				quoteType);
		if (qs_preConditionBuilder != null) {
			qs_preFilter.and(qs_preConditionBuilder.getQFilter());
		}

		return this;
	}

	public QFilter getQs_preFilter() {
		return qs_preFilter;
	}

}
