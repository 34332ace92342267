/*
 * Builds the string keys a quote engine stores price values under for a row, joining the row's id
 * values with "$$" and ending with the price field name, and stores the row's iscover value under
 * such a key; it overrides three hooks of QuoteEngine.
 */
package kd.scmc.plat.business.service.pricemodel;

import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteKeyInfo;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteParam;
import kd.scmc.plat.business.service.pricemodel.log.QuoteLogProxy;

public class QuoteParamEngine extends QuoteEngine {
	public QuoteParamEngine(QuoteLogProxy logProxy) {
		super(logProxy);
	}

	private static final Log log = LogFactory.getLog(QuoteParamEngine.class);

	/**
	 * Uses only the LEFT_ID column, so LEFT_ID 1001 with field "price" gives the single key
	 * "1001$$price".
	 */
	@Override
	protected String[] generateHeadKey(Row row, String priceField) {
		String[] keys = new String[1];
		StringBuilder newKey = new StringBuilder();
		newKey.append(row.get(QuoteKeyInfo.LEFT_ID)).append("$$");
		newKey.append(priceField);

		keys[0] = newKey.toString();

		return keys;
	}

	/**
	 * Appends every getLEFTIDFIELDS value in order, so fields a=1 and b=2 with "price" give
	 * "1$$2$$price"; a null value is appended as "null".
	 */
	@Override
	protected String[] generateKey(QuoteKeyInfo quoteKeyInfo, Row row, String priceField) {
		String[] keys = new String[1]; // 行键

		StringBuilder newKey = new StringBuilder();
		for (String idField : quoteKeyInfo.getLEFTIDFIELDS()) {
			newKey.append(row.get(idField)).append("$$");
		}
		newKey.append(priceField);

		keys[0] = newKey.toString();
		return keys;
	}

	@Override
	protected void setIscover(QuoteParam quoteParam, Map<String, Object> priceMapping, Row row) {
		String[] keys = generateKey(quoteParam.getQccInfo(), row, "iscover");
		for (String key : keys) {
			priceMapping.put(key, row.get("iscover"));
		}
	}

}
