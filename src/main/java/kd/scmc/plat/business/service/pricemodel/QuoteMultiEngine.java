/*
 * Engine variant that keeps every result row instead of one price per key. Each row's non-id
 * columns become a small map from price field to value. These maps are collected into a list under
 * the row key from QuoteHelper.generateRowKey, and rows left unpriced get an empty list.
 */
package kd.scmc.plat.business.service.pricemodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.scmc.plat.business.helper.pricemodel.helper.QuoteHelper;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteParam;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeColl;
import kd.scmc.plat.business.service.pricemodel.log.QuoteLogProxy;

/**
 * 多结果取价引擎
 */
public class QuoteMultiEngine extends QuoteEngine {

    public QuoteMultiEngine(QuoteLogProxy logProxy) {
        super(logProxy);

    }

    /**
     * 构建取价结果
     * 
     * @param quotePolicys
     * @return
     */
    protected Map<String, Object> buildResult(List<QuotePolicy> quotePolicys, QuoteParam quoteParam,
        QuoteSchemeColl quoteSchemeColl) {

        Map<String, Object> priceMapping = new HashMap<>();
        // No policies means no success flag; fillEmpty still fills and closes the remaining rows.
        if (quotePolicys.size() == 0) {
            this.fillEmpty(quoteParam, quoteSchemeColl, priceMapping);
            return priceMapping;
        }

        // 适配同时返回取价结果
        for (int i = 0; i < quotePolicys.size(); i++) {
            QuotePolicy p = quotePolicys.get(i);
            try (DataSet result = p.getQuotePolicyParam().getResultSet()) {
                Field[] fields = result.getRowMeta().getFields();
                // 遍历取价结果，进而获取 单据行id或分录行id
                Iterator<Row> rowIterator = result.iterator();
                while (rowIterator.hasNext()) {
                    Row row = rowIterator.next();
                    String key = QuoteHelper.generateRowKey(quoteParam.getQccInfo(), row);
                    Map<String, Object> rowObj = new HashMap<>();
                    for (Field field : fields) {
                        // Id columns are skipped. If two columns end in the same __ segment, the
                        // later one overwrites the earlier in rowObj; for example, a__price and
                        // b__price both map to price.
                        if (!quoteParam.getQccInfo().getLEFTIDFIELDS().contains(field.getName())) {
                            String[] subFields = field.getName().split("__");
                            String priceField = subFields[subFields.length - 1];
                            rowObj.put(priceField, row.get(field.getName()));
                        }
                    }
                    // Rows with the same key accumulate in one list, across all policies, in read
                    // order.
                    List<Map<String, Object>> resultList =
                        (List<Map<String, Object>>)priceMapping.computeIfAbsent(key, k -> new ArrayList<>());
                    resultList.add(rowObj);
                }
            }
        }

        // 补齐空值
        this.fillEmpty(quoteParam, quoteSchemeColl, priceMapping);
        priceMapping.put("success", Boolean.TRUE);
        return priceMapping;
    }

    /**
     * 为未取到价格的数据补齐空结果
     * 
     * @param quoteParam
     * @param priceMapping
     */
    protected void fillEmpty(QuoteParam quoteParam, QuoteSchemeColl quoteSchemeColl, Map<String, Object> priceMapping) {
        // The leftover dataset goes to the log proxy before it is iterated and closed here.
        logProxy.setMissedRecDataSet(quoteParam.getQuoteOriginDataSet());

        try (DataSet surplusResult = quoteParam.getQuoteOriginDataSet()) {
            Iterator<Row> rowIterator = surplusResult.iterator();// 适配结果集遍历
            while (rowIterator.hasNext()) {
                Row row = rowIterator.next();
                String key = QuoteHelper.generateRowKey(quoteParam.getQccInfo(), row);
                // computeIfAbsent leaves existing result lists alone and gives each key without a
                // result an empty list.
                priceMapping.computeIfAbsent(key, k -> {
                    return new ArrayList<Map<String, Object>>();
                });
            }
        }

    }

}
