// Stand-in for the remote price service (cloud mpscmm, app msbd, service QuoteService), reached through DispatchServiceHelper.
package standin.mpscmm.msbd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.scmc.plat.business.helper.pricemodel.helper.QuoteNewHelper;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteKeyInfo;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteParam;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeColl;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteStrategeColl;
import kd.scmc.plat.business.service.pricemodel.QuoteParamEngine;
import kd.scmc.plat.business.service.pricemodel.log.QuoteLogProxy;
import kd.scmc.plat.business.service.pricemodel.log.QuoteStrategeLogProxy;

/**
 * Both methods answer per org; an org whose pricing fails with a business error (no strategy, no valid scheme, ...)
 * gets {"success": false, "message": ...} instead of failing the whole call.
 */
public class QuoteService {

	/** Per org: "header" and "entry" property paths the org's strategies need, "result" fields and "success". */
	public Map<Long, Map<String, Object>> queryMapKeyIgnoreExp(Long[] orgIds, String entityType, Map<String, Object> param) {
		Map<Long, Map<String, Object>> result = new HashMap<>();
		for (Long org : orgIds) {
			try {
				QuoteStrategeColl strategies = QuoteNewHelper.fetchQuoteSchemeFromST(org, entityType);
				QuoteKeyInfo qccInfo = QuoteNewHelper.getQuoteCommonConst(entityType, strategies);
				result.put(org, QuoteNewHelper.getHeaderAndEntryKeysWithFlag(strategies, qccInfo));
			} catch (KDBizException e) {
				result.put(org, failure(e));
			}
		}
		return result;
	}

	/**
	 * Per org: the prices of its rows ("billid$$entryid$$...$$field" keys and "...$$iscover", see QuoteParamEngine)
	 * and "success". Price logs are written.
	 */
	public Map<Long, Map<String, Object>> quoteByMapIgnoreExpWithParam(Map<Long, List<Map<String, Object>>> propertiesMap,
			String entityType, Map<String, Object> otherParam) {
		Map<Long, Map<String, Object>> result = new HashMap<>();
		propertiesMap.forEach((org, rows) -> {
			try {
				result.put(org, quote(org, rows, entityType));
			} catch (KDBizException e) {
				result.put(org, failure(e));
			}
		});
		return result;
	}

	// Each row goes to the one strategy whose bill conditions it meets; rows that no strategy or several take, and
	// rows of a strategy without a scheme for this bill, go to the strategy log instead.
	private static Map<String, Object> quote(Long org, List<Map<String, Object>> maps, String entityType) {
		QuoteStrategeColl strategies = QuoteNewHelper.fetchQuoteSchemeFromST(org, entityType);
		QuoteKeyInfo qccInfo = QuoteNewHelper.getQuoteCommonConst(entityType, strategies);
		DataSet rows = QuoteNewHelper.buildQuoteDataSetByMap(maps, entityType, strategies, qccInfo);
		// dataTypeAdapte rewrites the filters to the data set's column aliases, so it runs after the data set is built.
		MainEntityType headType = EntityMetadataCache.getDataEntityType(entityType);
		Map<Object, String> takes = new LinkedHashMap<>();
		strategies.getMapping().forEach((pk, conditions) -> takes.put(pk, conditions.stream()
				.map(c -> "(" + QuoteNewHelper.dataTypeAdapte(c.getQs_preFilter(), headType) + ")")
				.collect(Collectors.joining(" or ", "(", ")"))));

		Map<String, Object> prices = new HashMap<>();
		try (QuoteStrategeLogProxy strategeLog = new QuoteStrategeLogProxy(true, org, entityType, qccInfo)) {
			List<String> none = new ArrayList<>(), several = new ArrayList<>();
			List<String> conditions = new ArrayList<>(takes.values());
			for (int i = 0; i < conditions.size(); i++) {
				none.add("not " + conditions.get(i));
				for (int j = i + 1; j < conditions.size(); j++)
					several.add(conditions.get(i) + " and " + conditions.get(j));
			}
			strategeLog.setMissedStrategeDataSet(rows.copy().filter(String.join(" and ", none)));
			if (!several.isEmpty())
				strategeLog.setMultiStrategeDataSet(rows.copy().filter(String.join(" or ", several)));
			for (Map.Entry<Object, String> strategy : takes.entrySet()) {
				StringBuilder only = new StringBuilder(strategy.getValue());
				takes.forEach((pk, c) -> {
					if (!pk.equals(strategy.getKey()))
						only.append(" and not ").append(c);
				});
				DataSet taken = rows.copy().filter(only.toString());
				if (!taken.copy().iterator().hasNext())
					continue;
				QuoteSchemeColl schemes = strategies.getQuoteSchemeColl(strategy.getKey());
				if (schemes == null || schemes.getQuoteSchemeInfos().isEmpty()) {
					strategeLog.setNoExistsSchemeDataSet(taken);
					continue;
				}
				// Price cover rule "A": the fetched price overwrites the bill's price.
				String cover = "A".equals(schemes.getQuoteStratege().getString("pricecoverrule")) ? "true" : "false";
				QuoteParam param = new QuoteParam(taken.addField(cover, "iscover"), org, qccInfo, entityType);
				try (QuoteLogProxy quoteLog = new QuoteLogProxy(true, org, entityType, qccInfo, schemes);
						QuoteParamEngine engine = new QuoteParamEngine(quoteLog)) {
					prices.putAll(engine.startQuote(schemes, param));
				}
			}
		}
		prices.put("success", Boolean.TRUE);
		return prices;
	}

	private static Map<String, Object> failure(KDBizException e) {
		Map<String, Object> m = new HashMap<>();
		m.put("success", Boolean.FALSE);
		m.put("message", e.getMessage());
		return m;
	}
}
