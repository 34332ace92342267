/*
 * Runs the price schemes of one strategy collection in order against a shared dataset of rows
 * still awaiting a price, and turns the policies' result sets into one price map. startQuote picks
 * a policy per scheme, lets it query a copy of the remaining rows, and then, when the scheme
 * carries a termination sign, drops the rows it priced so that later schemes see only the rest.
 * buildResult reads and closes each policy's result set and keys prices by row id and price field.
 * fillEmpty then hands the leftover rows to the log proxy and closes them.
 */
package kd.scmc.plat.business.service.pricemodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.AlgoException;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinHint;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scmc.plat.business.helper.pricemodel.helper.DataSetHelper;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteKeyInfo;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteParam;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuotePolicyParam;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeColl;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeInfo;
import kd.scmc.plat.business.service.pricemodel.log.QuoteLogProxy;
import kd.scmc.plat.common.consts.pricemodel.QuoteConst;
import kd.scmc.plat.common.enums.price.ReturnPatternEnum;

/**
 * 取价引擎
 *
 */
public class QuoteEngine implements AutoCloseable {

    private static final Log log = LogFactory.getLog(QuoteEngine.class);

    /**
     * 取价日志
     */
    protected QuoteLogProxy logProxy;

    public QuoteEngine(QuoteLogProxy logProxy) {
        this.logProxy = logProxy;
    }

    /**
     * 方案启动
     * 
     * @param quoteParam 取价入参
     * @return Map<String, Object> 取价信息集
     */
    public Map<String, Object> startQuote(QuoteSchemeColl quoteSchemeColl, QuoteParam quoteParam) {

        // Schemes are visited in list order, so an earlier scheme takes precedence when
        // termination removes rows. The list holds one policy for each scheme actually run.
        List<QuotePolicy> quotePolicys = new ArrayList<>(quoteSchemeColl.getQuoteSchemeInfos().size());

        // 遍历取价方案
        for (int i = 0; i < quoteSchemeColl.getQuoteSchemeInfos().size(); i++) {
            QuoteSchemeInfo qs = quoteSchemeColl.getQuoteSchemeInfos().get(i);

            // Checked on each round because surplusDataSet may have emptied the remaining rows; a
            // skipped scheme adds no policy.
            if (!this.hasQuoteNext(quoteParam)) {
                // 无待取价数据时跳过当前方案
                continue;
            }

            // 构造策略参数
            QuotePolicyParam quotePolicyParam = new QuotePolicyParam(quoteParam.getQuoteOriginDataSet().copy(),
                (Long) quoteSchemeColl.getQuoteStratege().getDynamicObject("createorg").getPkValue(), 
                quoteParam.getQccInfo());
            // Each policy works on its own copy of the remaining rows, with the strategy's
            // create-org primary key cast to Long. The return pattern selects the single-result
            // chain only for TOP_LEVEL; any other value takes the multi-result chain.
            QuotePolicy policy;
            // 分支判断：取价策略为DataSet 或 DataSet集合
            if (ReturnPatternEnum.TOP_LEVEL.getValue().equals(qs.getReturnPattern())) {
                // 优先级取价
                policy = new QuoteDataSetPolicy(quotePolicyParam);
                quotePolicys.add(policy);
            } else {
                // 多层级取价
                policy = new QuoteMultiPolicy(quotePolicyParam);
                quotePolicys.add(policy);
            }

            // 取价策略引擎
            policy.query(quotePolicyParam, qs, logProxy);

            // Must run after query, because it reads the result set the policy stored in
            // quotePolicyParam.
            this.surplusDataSet(quoteParam, quotePolicyParam, qs);
        }

        // 取价结果集
        Map<String, Object> result = this.buildResult(quotePolicys, quoteParam, quoteSchemeColl);
        logProxy.setEndTime(TimeServiceHelper.now());

        return result;
    }

    /**
     * 取出剩下的quoteDataSet
     * 
     * @param quoteParam
     * @param quotePolicyParam
     * @param qs
     */
    private void surplusDataSet(QuoteParam quoteParam, QuotePolicyParam quotePolicyParam, QuoteSchemeInfo qs) {
        // Without a termination sign, the remaining rows are left untouched and the next scheme
        // prices them again.
        String terminationSign = qs.getTerminationSign();
        if (StringUtils.isNotEmpty(terminationSign)) {
            DataSet quoteOriginDataSet = quoteParam.getQuoteOriginDataSet();
            // 拿到剩下的原始数据
            DataSet resultCopy = null;
            try {
                log.info("midlog===1");
                // The result is copied because buildResult later reads and closes the policy's own
                // result set. A copy failure surfaces as a KDBizException with the same message.
                resultCopy = quotePolicyParam.getResultSet().copy();
                log.info("midlog===2");
            } catch (AlgoException e) {
                try {
                    if (resultCopy != null) {
                        resultCopy.close();
                    }
                } catch (Throwable ex) {
                    e.addSuppressed(ex);
                }
                throw new KDBizException(e.getMessage());
            }
            // 已通过policy
            String resultField = qs.getQuoteResultsAlias().get(0);
            String resultFieldAlias = new StringBuffer(QuoteConst.RESULT).append(resultField).toString();
            String resultSelector = new StringBuffer(qs.getQuoteResultsAlias().get(0)).append(" ")
                .append(resultFieldAlias).toString();
            String filterStr = new StringBuffer(resultFieldAlias).append(" is null").toString();
            // 补偿差集
            JoinHint hint = new JoinHint();
            hint.setNullAsZero(true);
            // Origin rows are left-joined to the results on every LEFTIDFIELDS key, and only rows
            // whose marker is null are kept. For example, origin ids 1, 2 and 3 with a result for
            // id 2 leave rows 1 and 3.
            JoinDataSet joinDataSet = quoteOriginDataSet.join(resultCopy, JoinType.LEFT).hint(hint);
            for (String key : quoteParam.getQccInfo().getLEFTIDFIELDS()) {
                joinDataSet = joinDataSet.on(key, key);
            }
            Field[] quoteOriginFields = quoteOriginDataSet.getRowMeta().getFields();
            String[] fields = new String[quoteOriginFields.length];
            for (int i = 0; i < quoteOriginFields.length; i++) {
                fields[i] = quoteOriginFields[i].getName();
            }

            quoteOriginDataSet = joinDataSet.select(fields, new String[] {resultSelector}).finish().where(filterStr);
            // Projecting back to the origin columns drops the marker, so the next scheme sees the
            // original schema.
            quoteOriginDataSet = quoteOriginDataSet.select(fields);
            quoteParam.setQuoteOriginDataSet(quoteOriginDataSet);
        }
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
        // When no policy ran, fillEmpty still logs and closes the remaining rows, and the map is
        // returned without the success flag.
        if (quotePolicys.size() == 0) {
            this.fillEmpty(quoteParam, quoteSchemeColl, priceMapping);
            return priceMapping;
        }
        List<String>[] resultFieldsAliasArray = quoteSchemeColl.divideHeadAndEntryResultsAlias();
        List<String> headAliasFields = resultFieldsAliasArray[0];
        List<String> entryAliasFields = resultFieldsAliasArray[1];

        for (int i = 0; i < quotePolicys.size(); i++) {
            QuotePolicy p = quotePolicys.get(i);
            // Try-with-resources closes each result set once its rows are read, so nothing may
            // read it afterwards.
            try (DataSet result = p.getQuotePolicyParam().getResultSet()) {
                List<String> includeHeadAliasFields = DataSetHelper.getIncludeFields(headAliasFields, result);
                List<String> includeEntryAliasFields = DataSetHelper.getIncludeFields(entryAliasFields, result);
                // 遍历取价结果，进而获取 单据行id或分录行id
                for (Row row : result) {
                    if(includeHeadAliasFields.size()>0){
                    for (String headAliasField : includeHeadAliasFields) {
                        String[] subFields = headAliasField.split("__");
                        // The price field is the last segment after __; for example, alias
                        // a__b__price gives price.
                        String priceField = subFields[subFields.length - 1];

                        // Head keys come from LEFT_ID alone, so several rows can share one. Their
                        // prices go through arrangeHeadPriceValue so that disagreeing values
                        // resolve to null.
                        String[] keys = this.generateHeadKey(row, priceField);
                        Object priceResult = row.get(headAliasField);
                        for (String key : keys) {
                             arrangeHeadPriceValue(priceMapping, key, priceResult);
                        }
                    }}

                    if(includeEntryAliasFields.size()>0){
                    for (String entryAliasField : includeEntryAliasFields) {
                        String[] subFields = entryAliasField.split("__");
                        String priceField = subFields[subFields.length - 1];

                        // Entry prices are plain puts: for the same key, a later row or a later
                        // policy overwrites the earlier value.
                        String[] keys = this.generateKey(quoteParam.getQccInfo(), row, priceField);
                        Object priceResult = row.get(entryAliasField);
                        for (String key : keys) {
                            priceMapping.put(key, priceResult);
                        }
                    }}
                    // Extension hook called once per result row, after that row's prices are in
                    // the map.
                    setIscover(quoteParam, priceMapping, row);
                }
            }
        }

        // 处理未取到价格的数据
        this.fillEmpty(quoteParam, quoteSchemeColl, priceMapping);
        priceMapping.put("success", Boolean.TRUE);
        return priceMapping;
    }

    /**
     * 记录未取到价格的数据并关闭原始数据集
     * 
     * @param quoteParam
     * @param priceMapping
     */
    protected void fillEmpty(QuoteParam quoteParam, QuoteSchemeColl quoteSchemeColl,
        Map<String, Object> priceMapping) {

        log.info("sub-stoplog===1");
        // The dataset of rows no terminating scheme removed is passed to the log proxy as missed
        // records and then closed. quoteParam still references it, so it must not be read again.
        try (DataSet quoteOriginDataSet = quoteParam.getQuoteOriginDataSet()) {
            logProxy.setMissedRecDataSet(quoteOriginDataSet);
        }
        log.info("sub-stoplog===2");
    }

    /**
     * 取价扩展点，默认不处理
     * 
     * @param quoteParam
     * @param priceMapping
     * @param row
     */
    protected void setIscover(QuoteParam quoteParam, Map<String, Object> priceMapping, Row row) {

    }

    /**
     * 同一key出现不同的非空价格时置为null
     */
    protected void arrangeHeadPriceValue(Map<String, Object> priceMapping, String key, Object priceResult) {

        // A null result always overwrites, and a first non-null value is stored. A later,
        // different non-null value turns the entry into null, and once it is null no value
        // replaces it. For example, 10 then 10 keeps 10, 10 then 12 gives null, and a further 10
        // leaves null.
        if (priceResult == null) {
            priceMapping.put(key, priceResult);
        }

        else if (!priceMapping.containsKey(key)) {
            priceMapping.put(key, priceResult);
        }

        else {
            Object oldValue = priceMapping.get(key);
            if (oldValue != null) {
                if (!priceResult.equals(oldValue)) {
                    priceMapping.put(key, null);
                }
            }
        }
    }

    /**
     * 判断是否还有待取价的数据
     * 
     * @return
     */
    private boolean hasQuoteNext(QuoteParam quoteParam) {
        DataSet quoteOriginDataSetCopy = null;
        try {
            log.info("kiklog===1");
            // Reads a copy so that the stored origin dataset stays intact for the policy; the copy
            // is closed in finally.
            quoteOriginDataSetCopy = quoteParam.getQuoteOriginDataSet().copy();
            log.info("kiklog===2");
            int i =0;
            for (Row row : quoteOriginDataSetCopy) {
                log.info("kiklog===3");
                // The counter is already positive at the first row, so reaching any row means rows
                // remain.
                if (++i > 0) {
                    log.info("kiklog===4");
                    return true;
                }
            }
            log.info("kiklog===5");
            return false;
        } catch (Exception e) {
            // A NullPointerException gets a localized prefix before its message; any other
            // exception is rethrown as a KDBizException carrying its message.
            if (e instanceof NullPointerException) {
                StringBuilder message = new StringBuilder(ResManager.loadKDString("取价失败：诊断为Algo运算遇到空指针异常。",
                    "QuoteEngine_2", "scmc-plat-business", new Object[] {}));
                message.append("/").append(e.getMessage());
                throw new KDBizException(message.toString());
            }

            throw new KDBizException(e.getMessage());
        } finally {
            if (quoteOriginDataSetCopy != null) {
                quoteOriginDataSetCopy.close();
            }
        }
    }

    /**
     * 拼接分录层次的Key
     *
     * @param quoteKeyInfo
     * @param row
     * @param priceField 价格字段名
     * @return String[]
     */
    protected String[] generateKey(QuoteKeyInfo quoteKeyInfo, Row row, String priceField) {
        // Builds two forms of one key from every LEFTIDFIELDS value, in order, plus the price
        // field: one joined with _ and one with $$. For example, ids 100 and 7 with price give
        // 100_7_price and 100$$7$$price. A null id appears as the text null.
        String[] keys = new String[2];
        StringBuilder key = new StringBuilder();
        StringBuilder newKey = new StringBuilder();
        for (String idField : quoteKeyInfo.getLEFTIDFIELDS()) {
            key.append(row.get(idField)).append('_');

            newKey.append(row.get(idField)).append("$$");
        }

        key.append(priceField);
        newKey.append(priceField);
        keys[0] = key.toString();
        keys[1] = newKey.toString();
        return keys;
    }

    /**
     * 拼接单据层次的Key
     *
     * @param row
     * @param priceField 价格字段名
     * @return String[]
     */
    protected String[] generateHeadKey(Row row, String priceField) {
        // Same two forms, built from the LEFT_ID column alone; for example, 100_price and
        // 100$$price.
        String[] keys = new String[2];
        StringBuilder key = new StringBuilder();
        StringBuilder newKey = new StringBuilder();

        key.append(row.get(QuoteKeyInfo.LEFT_ID)).append('_');
        newKey.append(row.get(QuoteKeyInfo.LEFT_ID)).append("$$");

        key.append(priceField);
        newKey.append(priceField);
        keys[0] = key.toString();
        keys[1] = newKey.toString();
        return keys;
    }

    /**
     * There is nothing to release here; the result and origin datasets are closed in buildResult
     * and fillEmpty.
     */
    @Override
    public void close() {

    }

}
