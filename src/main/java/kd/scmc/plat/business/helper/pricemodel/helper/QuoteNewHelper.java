/*
 * Finds the pricing strategies and schemes that apply to a pricing organization and bill type,
 * then derives the field lists, key metadata and data sets that a pricing query runs on. The call
 * order is: fetchQuoteSchemeFromST builds a QuoteStrategeColl; getQuoteCommonConst uses it to find
 * the single bill entry involved and returns a QuoteKeyInfo; the header/entry key splitters and
 * the buildQuoteDataSet variants then use both objects. dataTypeAdapte rewrites a QFilter tree in
 * place into an aliased condition string, with date values cast to timestamps. registerQuoteBill
 * narrows an F7 list to the bill entities that audited, enabled schemes point at.
 */
package kd.scmc.plat.business.helper.pricemodel.helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QFilterValue;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteConditonInfo;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteKeyInfo;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeColl;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeInfo;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteStrategeColl;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteStrategySeqInfo;
import kd.scmc.plat.common.consts.pricemodel.QuoteConst;
import kd.scmc.plat.common.consts.pricemodel.QuoteSchemeConst;
import kd.scmc.plat.common.consts.pricemodel.QuoteSchemeEntryConst;
import kd.scmc.plat.common.consts.pricemodel.QuoteSchemeSortEntryConst;
import kd.scmc.plat.common.consts.pricemodel.QuoteStrategyEntryConst;
import kd.scmc.plat.common.enums.EnableStatusEnum;
import kd.scmc.plat.common.enums.StatusEnum;

/**
 * 报价方案帮助类
 */

public class QuoteNewHelper {

    /**
     * Only transferDateType writes to this logger, logging the final condition string.
     */
    private static final Log LOGGER = LogFactory.getLog(QuoteNewHelper.class);

    // 头部键值
    private static final String HEADER = "header";

    // 分录键值
    private static final String ENTRY = "entry";

    // 结果键值
    private static final String RESULT = "result";

    /**
     * 根据取价组织取值取价策略
     * 
     * @param orgID
     *            取价组织
     * @param type
     *            取价单据
     * @return
     */
    public static QuoteStrategeColl fetchQuoteSchemeFromST(Long orgID, String type) {
        // Runs first on every fetch, before any strategy is loaded.
        UpgradeQuoteSchemeHelper.updateQuoteStrategy();
        QuoteStrategeColl quoteStrategeColl = new QuoteStrategeColl();
        // A strategy is loaded only if it is audited, enabled and visible to orgID under the base
        // data filter built next.
        QFilter statusFilter = new QFilter("status", "=", StatusEnum.AUDIT.getValue());

        QFilter enableFilter = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());

        QFilter orgIdFilter = BaseDataServiceHelper.getBaseDataFilter("plat_quotestrategy", orgID);
        // The selector is id, pricecoverrule, then the strategy entry fields from
        // QuoteStrategyEntryConst, all joined by commas.
        String selecties = new StringBuffer("id,").append("pricecoverrule").append(",")
                .append(new StringBuffer(String.join(",", QuoteStrategyEntryConst.getSelectorList())))
                .toString();
        // Results are ordered by number, so strategies are handled and their condition and scheme
        // entries filled in number order.
        DynamicObject[] quoteStrategys = BusinessDataServiceHelper.load("plat_quotestrategy", selecties,
                new QFilter[]{orgIdFilter, statusFilter, enableFilter}, "number");
        // Maps each strategy pk to its loaded object so that keys of the scheme mapping can be
        // turned back into strategies at the end.
        Map<Object, DynamicObject> quoteStrategyMap = new HashMap<>(16);
        // An empty load skips to the else branch and fails with QuoteHelper_3.
        if (quoteStrategys.length != 0) {

            // These working lists are reused for each strategy and cleared inside the loop;
            // quoteSchemes and quoteSeqInfoCheckList stay index-aligned.
            List<DynamicObject> conditonMatch = new ArrayList<>(16);
            List<DynamicObject> quoteSchemes = new ArrayList<>(16);
            List<QuoteStrategySeqInfo> quoteSeqInfoCheckList = new ArrayList<>(16);
            List<QuoteStrategySeqInfo> quoteSeqInfoList = new ArrayList<>(16);
            // 用Set会打乱顺序
            List<Object> schemePKs = new ArrayList<>(16);
            for (int t = 0; t < quoteStrategys.length; t++) {
                DynamicObject quoteStrategy = quoteStrategys[t];
                quoteStrategyMap.put(quoteStrategy.getPkValue(), quoteStrategy);
                // 校验取价策略单据条件
                DynamicObjectCollection conditionEntry =
                        quoteStrategy.getDynamicObjectCollection("conditionentryentity");
                conditonMatch.clear();
                // 根据取价单据判断取价策略单据条件是否生效标志
                if (conditionEntry.size() == 0) {
                    QuoteConditonInfo quoteConditonInfo = new QuoteConditonInfo(true);
                    List<QuoteConditonInfo> quoteConditonInfos = quoteStrategeColl.getMapping()
                            .computeIfAbsent(quoteStrategy.getPkValue(), key -> new ArrayList<>());
                    quoteConditonInfos.add(quoteConditonInfo);
                } else {
                    for (int i = 0; i < conditionEntry.size(); i++) {
                        DynamicObject condition = conditionEntry.get(i);
                        // A condition matches when the number of its quotebill equals the
                        // requested type.
                        String quoteBillType = condition.getDynamicObject("quotebill").getString("number");
                        if (quoteBillType.equals(type)) {
                            conditonMatch.add(condition);
                        }
                    }
                    // 匹配到取价单据条件时逐条生成条件信息，否则标记为不生效
                    if (conditonMatch.size() > 0) {
                        conditonMatch.forEach(condition -> {
                            QuoteConditonInfo quoteConditonInfo = new QuoteConditonInfo(true);
                            // 单据条件匹配动态票据标识
                            quoteConditonInfo.generateQuoteConditonInfo(condition, type);
                            List<QuoteConditonInfo> quoteConditonInfos = quoteStrategeColl.getMapping()
                                    .computeIfAbsent(quoteStrategy.getPkValue(), key -> new ArrayList<>());
                            quoteConditonInfos.add(quoteConditonInfo);
                        });
                    } else {
                        // Conditions exist but none match the type, so one info built with false
                        // is stored; each strategy therefore gets at least one entry in the
                        // mapping.
                        QuoteConditonInfo quoteConditonInfo = new QuoteConditonInfo(false);
                        List<QuoteConditonInfo> quoteConditonInfos = quoteStrategeColl.getMapping()
                                .computeIfAbsent(quoteStrategy.getPkValue(), key -> new ArrayList<>());
                        quoteConditonInfos.add(quoteConditonInfo);
                    }
                }
                schemePKs.clear();
                quoteSeqInfoList.clear();
                // 获取取价方案顺序实体内涵
                QuoteSchemeColl quoteSchemeColl = new QuoteSchemeColl();
                quoteSchemeColl.setQuoteStratege(quoteStrategy);
                DynamicObjectCollection entrys = quoteStrategy.getDynamicObjectCollection("entryentity");
                // The sequence passed on is i + 1, the 1-based position in the full entry list,
                // skipped rows included: if only rows 0 and 2 match, their sequences are 1 and 3.
                for (int i = 0; i < entrys.size(); i++) {
                    DynamicObject quoteScheme = entrys.get(i).getDynamicObject("quotescheme");
                    // Rows with no scheme are skipped; a scheme is kept only when the pk of its
                    // quoteentity equals the requested type.
                    if (quoteScheme != null
                            && type.equals(quoteScheme.getDynamicObject("quoteentity").getPkValue())) {
                        schemePKs.add(quoteScheme.getPkValue());
                        // 升级后的取价前置条件
                        String preCondition = entrys.get(i).getString("preconditionjson_tag");
                        // 取值兼容老数据
                        String preConditionOld = entrys.get(i).getString("qu_precondition");
                        // The new JSON precondition wins; the old text field is used only when the
                        // new one is blank and the old one is not.
                        if (StringUtils.isBlank(preCondition) && StringUtils.isNotBlank(preConditionOld)) {
                            preCondition = preConditionOld;
                        }
                        quoteSeqInfoList.add(
                                new QuoteStrategySeqInfo(i + 1, entrys.get(i).getString("terminationsign"),
                                        preCondition,
                                        entrys.get(i).getString("qu_preconditiondesc")));
                    }
                }
                quoteSchemes.clear();
                quoteSeqInfoCheckList.clear();
                // A strategy with no matching scheme rows gets no entry in the scheme mapping.
                if (schemePKs.size() > 0) {
                    // 取回方案内容
                    StringBuilder props = new StringBuilder(String.join(",", QuoteSchemeConst.getSelectorList()));
                    StringBuilder entryProps =
                            new StringBuilder(String.join(",", QuoteSchemeEntryConst.getSelectorList()));
                    StringBuilder sortEntryProps =
                            new StringBuilder(String.join(",", QuoteSchemeSortEntryConst.getSelectorList()));
                    // The scheme selector joins the head, entry and sort-entry field lists, in
                    // that order.
                    String selector = props.append(',').append(entryProps).append(',').append(sortEntryProps)
                            .toString();
                    QFilter schemeStatusFilter = new QFilter("status", "=", StatusEnum.AUDIT.getValue());

                    QFilter schemeEnableFilter = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());
                    QFilter schemeIDFilter = new QFilter("id", "in", schemePKs);
                    // The cache load returns a map keyed by pk; schemes that are not audited or
                    // enabled are absent from it.
                    Map<Object, DynamicObject> schemeMap = BusinessDataServiceHelper.loadFromCache("plat_quotescheme",
                            selector, new QFilter[]{schemeStatusFilter, schemeEnableFilter, schemeIDFilter});
                    // Walks the pks in entry order and keeps only schemes that loaded, with their
                    // sequence info at the same index: for pks A, B, C with B disabled, the lists
                    // become A, C with the first and third sequence infos.
                    for (int s = 0; s < schemePKs.size(); s++) {
                        Object pk = schemePKs.get(s);
                        if (schemeMap.get(pk) != null) {
                            quoteSchemes.add(schemeMap.get(pk));
                            quoteSeqInfoCheckList.add(quoteSeqInfoList.get(s));
                        }
                    }
                    if (quoteSchemes.size() > 0) {
                        for (int s = 0; s < quoteSchemes.size(); s++) {
                            // Each kept scheme is applied together with its own sequence info.
                            quoteSchemeColl.applyScheme(quoteSchemes.get(s), quoteSeqInfoCheckList.get(s));
                        }
                    }
                    // The collection is stored even when no scheme survived the load, so a mapping
                    // entry may hold no scheme infos.
                    quoteStrategeColl.getSchemeCollMapping().put(quoteStrategy.getPkValue(), quoteSchemeColl);
                }
            }
            // No strategy had a scheme row for this bill type.
            if (quoteStrategeColl.getSchemeCollMapping().size() == 0) {
                String message = ResManager.loadKDString("取价失败：取价组织的取价策略中未找到有效的取价方案。", "QuoteHelper_1",
                        "scmc-plat-business");
                throw new KDBizException(message);
            }
        } else {
            String message = ResManager.loadKDString("取价失败：取价组织未维护取价策略。", "QuoteHelper_3", "scmc-plat-business");
            throw new KDBizException(message);
        }
        // Gathers scheme infos from every strategy; only strategies that hold at least one are
        // added to the strategy list, in the mapping's iteration order.
        List<QuoteSchemeInfo> totalSchemes = new ArrayList<>();
        quoteStrategeColl.getSchemeCollMapping().forEach((k, v) -> {
            totalSchemes.addAll(v.getQuoteSchemeInfos());
            if (v.getQuoteSchemeInfos().size() > 0) {
                quoteStrategeColl.getQuoteStrateges().add(quoteStrategyMap.get(k));
            }
        });
        // This catches the case where scheme rows matched but none of their schemes loaded, for
        // example because all were disabled.
        if (totalSchemes.size() == 0) {
            String message = ResManager.loadKDString("取价失败：取价组织的取价策略中未找到有效的取价方案。", "QuoteHelper_1",
                    "scmc-plat-business");
            throw new KDBizException(message);
        }
        return quoteStrategeColl;
    }

    /**
     * Builds a QuoteKeyInfo for entityType by finding which bill entry the merged dimensions and
     * result fields refer to; more than one such entry is rejected.
     */
    public static QuoteKeyInfo getQuoteCommonConst(String entityType, QuoteStrategeColl quoteStrategeColl) {
        // 获取元数据
        MainEntityType headType = EntityMetadataCache.getDataEntityType(entityType);
        Map<String, EntityType> entryTypeMap = headType.getAllEntities();
        // Result fields from every scheme collection are appended to the dimensions, so allStr
        // covers both.
        List<String> dimensions = quoteStrategeColl.mergeDimension();

        List<String> quoteResultSet = new ArrayList<>();
        quoteStrategeColl.getSchemeCollMapping().forEach((k, v) -> {
            v.mergeQuoteResult(quoteResultSet);
        });
        dimensions.addAll(quoteResultSet);
        String allStr = String.join(",", dimensions);
        QuoteKeyInfo qccInfo = new QuoteKeyInfo(entityType);
        List<String> entryNames = new ArrayList<>();
        entryTypeMap.forEach((k, v) -> {
            // Entries are found in the joined field text as a leading "entry." segment of a field.
            if (("," + allStr).contains("," + v.getName() + ".")) {
                // For a matched entry, the id and seq paths become "name.id" and "name.seq", and
                // the left fields take their aliases.
                qccInfo.setBILLENTRY_ID(new StringBuilder(v.getName()).append(".").append("id").toString());
                qccInfo.setBILLENTRY_SEQ(new StringBuilder(v.getName()).append(".").append("seq").toString());
                qccInfo.setLEFT_BILLENTRY_ID(qccInfo.getEntryIDAlias());
                qccInfo.setLEFT_SEQ(qccInfo.getEntrySeqAlias());
                // Counts matched entries; a second match would overwrite the fields above, which
                // is why a count over 1 is rejected below.
                qccInfo.setEntryCount(qccInfo.getEntryCount() + 1);
                qccInfo.setEntryName(v.getName());
            }
            // Every entity name is collected, matched or not, for hasHeadPriceField.
            entryNames.add(v.getName());
        });
        if (qccInfo.getEntryCount() > 1) {
            String message = ResManager.loadKDString("取价失败：取价策略中的取价方案配置了超过1个取价分录，目前不支持多分录取价。", "QuoteHelper_4",
                    "scmc-plat-business");
            throw new KDBizException(message);
        }

        qccInfo.setHeadPriceField(hasHeadPriceField(quoteResultSet, entryNames));
        // A table is assumed whenever the main entity has a non-empty alias.
        qccInfo.setHasTable(StringUtils.isNotEmpty(headType.getAlias()));
        return qccInfo;
    }

    /**
     * Gives the same header, entry and result lists as getHeaderAndEntryKeys, returned as Objects,
     * plus a "success" flag that is always TRUE when the method returns.
     */
    public static Map<String, Object> getHeaderAndEntryKeysWithFlag(QuoteStrategeColl quoteStrategeColl,
            QuoteKeyInfo qccInfo) {
        Map<String, Object> map = new HashMap<>(3);
        List<String> dimensions = quoteStrategeColl.mergeDimension();
        List<String> terminationSignList = new ArrayList<>();
        List<String> entryProperties = new ArrayList<>();
        List<String> headerProperties = new ArrayList<>();
        quoteStrategeColl.getSchemeCollMapping().forEach((k, v) -> {
            // Collects the result fields bound to each scheme's termination sign.
            assembleTerminateSign(v, terminationSignList);
        });
        // No termination result field was found in any scheme, so pricing cannot know when to
        // stop.
        if (terminationSignList.size() == 0) {
            String message = ResManager.loadKDString("取价失败：当前取价策略中的取价方案对应的取价终止字段在方案中已经被删除。", "QuoteHelper_9",
                    "scmc-plat-business");
            throw new KDBizException(message);
        } else if (qccInfo.getEntryCount() == 0) {
            headerProperties.add(qccInfo.getHeadIDField());
            headerProperties.addAll(dimensions);
            map.put(HEADER, headerProperties);
            map.put(ENTRY, entryProperties);
        } else {
            headerProperties.add(qccInfo.getHeadIDField());
            // The entry id fields lead the entry list, ahead of any entry dimensions.
            entryProperties.addAll(qccInfo.getEntryIDField());
            // 将取价字段对应的字段拆分成head、entry两个list
            for (int i = 0; i < dimensions.size(); i++) {
                String dimension = dimensions.get(i);
                if (StringUtils.isNotEmpty(dimension)) {
                    // A dimension goes to the entry list when its path starts with the entry
                    // name. Empty dimensions are dropped.
                    if (dimensions.get(i).startsWith(qccInfo.getEntryName() + ".")) {
                        entryProperties.add(dimension);
                    } else {
                        headerProperties.add(dimension);
                    }
                }
            }
            map.put(HEADER, headerProperties);
            map.put(ENTRY, entryProperties);
        }
        // Under "result" are the termination result fields, without duplicates, in first-seen
        // order.
        map.put(RESULT, terminationSignList);
        map.put("success", Boolean.TRUE);
        return map;
    }

    /**
     * Splits the merged dimensions into header and entry field lists, each led by its id field(s),
     * and adds the termination result fields; it fails if there are none.
     */
    public static Map<String, List<String>> getHeaderAndEntryKeys(QuoteStrategeColl quoteStrategeColl,
            QuoteKeyInfo qccInfo) {
        Map<String, List<String>> map = new HashMap<>(3);
        List<String> dimensions = quoteStrategeColl.mergeDimension();
        List<String> terminationSignList = new ArrayList<>();
        List<String> entryProperties = new ArrayList<>();
        List<String> headerProperties = new ArrayList<>();
        quoteStrategeColl.getSchemeCollMapping().forEach((k, v) -> {
            assembleTerminateSign(v, terminationSignList);
        });
        if (terminationSignList.size() == 0) {
            String message = ResManager.loadKDString("取价失败：当前取价策略中的取价方案对应的取价终止字段在方案中已经被删除。", "QuoteHelper_9",
                    "scmc-plat-business");
            throw new KDBizException(message);
        } else if (qccInfo.getEntryCount() == 0) {
            headerProperties.add(qccInfo.getHeadIDField());
            headerProperties.addAll(dimensions);
            map.put(HEADER, headerProperties);
            map.put(ENTRY, entryProperties);
        } else {
            headerProperties.add(qccInfo.getHeadIDField());
            entryProperties.addAll(qccInfo.getEntryIDField());
            // 将取价字段对应的字段拆分成head、entry两个list
            for (int i = 0; i < dimensions.size(); i++) {
                String dimension = dimensions.get(i);
                if (StringUtils.isNotEmpty(dimension)) {
                    // The split rule is the same as above: a path that starts with the entry name
                    // and a dot is an entry field, and empty dimensions are dropped.
                    if (dimensions.get(i).startsWith(qccInfo.getEntryName() + ".")) {
                        entryProperties.add(dimension);
                    } else {
                        headerProperties.add(dimension);
                    }
                }
            }
            map.put(HEADER, headerProperties);
            map.put(ENTRY, entryProperties);

        }
        map.put(RESULT, terminationSignList);
        return map;
    }

    /*
     * 根据数据包转换为客户端的取价结果
     */
    public static DataSet buildQuoteDataSetByMap(List<Map<String, Object>> entryMapList, String entityType,
            QuoteStrategeColl quoteStrategeColl, QuoteKeyInfo qccInfo) {
        // A null or empty list fails with QuoteHelper_10; the dimensions and aliases are passed in
        // matching order.
        if (entryMapList != null && entryMapList.size() != 0) {
            List<String> dimensions = quoteStrategeColl.mergeDimension();
            List<String> alias = quoteStrategeColl.mergeAlias();
            return DataSetHelper.toDataSetByMap(entryMapList, entityType, dimensions, alias, qccInfo);
        } else {
            String message = ResManager.loadKDString("取价失败：未向取价服务接口传递取价单据信息。", "QuoteHelper_10", "scmc-plat-business");
            throw new KDBizException(message);
        }
    }

    /*
     * 根据数据包转换为客户端的取价结果
     */
    public static DataSet buildQuoteDataSet(DynamicObject[] bills, String entityType,
            QuoteStrategeColl quoteStrategeColl, QuoteKeyInfo qccInfo) {
        // The empty arrays only serve as type templates for toArray, which returns new arrays of
        // the right size.
        String[] dimensions = {};
        String[] alias = {};
        dimensions = quoteStrategeColl.mergeDimension().toArray(dimensions);
        alias = quoteStrategeColl.mergeAlias().toArray(alias);
        return DataSetHelper.toDataSet(bills, entityType, dimensions, alias, qccInfo);
    }

    /*
     * 根据id集合转换为客户端的取价结果
     */
    public static DataSet buildQuoteDataSetByIDs(Long[] ids, QuoteStrategeColl quoteStrategeColl, String entityType,
            QuoteKeyInfo qccInfo) {
        // Dimensions and aliases are index-aligned; the key id fields are appended to the first
        // list and the left id aliases to the second, keeping the pairing.
        List<String> dimensions = quoteStrategeColl.mergeDimension();
        List<String> alias = quoteStrategeColl.mergeAlias();
        qccInfo.getIDFIELDS().forEach(f -> dimensions.add(f));
        qccInfo.getLEFTIDFIELDS().forEach(f -> alias.add(f));
        // Each dimension becomes "field alias": "billentry.qty" with alias "a1" becomes
        // "billentry.qty a1". The alias list must be at least as long as the dimension list.
        for (int i = 0; i < dimensions.size(); i++) {
            dimensions.set(i, new StringBuffer(dimensions.get(i)).append(new StringBuffer(" "))
                    .append(new StringBuffer(alias.get(i))).toString());
        }
        // Queries only the given bill ids, ordered by id, with the aliased fields as the select
        // list.
        return QueryServiceHelper.queryDataSet("QuoteHelper", entityType, String.join(",", dimensions),
                new QFilter[]{new QFilter("id", "in", ids)}, "id");
    }

    /**
     * For each scheme info, the source result aliases and the result fields are read in parallel:
     * wherever an alias equals the termination sign, the result field at that index is added
     * unless it is already present. With aliases [p, q], sign q and results [price, amount],
     * amount is added.
     */
    private static void assembleTerminateSign(QuoteSchemeColl quoteSchemeColl, List<String> terminationSignList) {
        quoteSchemeColl.getQuoteSchemeInfos().forEach(qs -> {
            List<String> quoteSourceResult = qs.getQuoteSourceResultAlias();
            String terminationSigns = qs.getTerminationSign();
            List<String> results = qs.getQuoteResults();
            for (int i = 0; i < quoteSourceResult.size(); i++) {
                if (quoteSourceResult.get(i).equals(terminationSigns)) {
                    if (!terminationSignList.contains(results.get(i))) {
                        terminationSignList.add(results.get(i));
                    }
                }
            }
        });
    }

    /**
     * Counts result fields whose text contains any entity name, and returns true when at least one
     * result contains none of them. Results ["billentry.price", "total"] with names ["billentry"]
     * give 1 of 2, so true; an empty result list gives false.
     */
    private static boolean hasHeadPriceField(List<String> results, List<String> entryNames) {
        int countEntryPrice = 0;
        for (String resultField : results) {
            for (String entryName : entryNames) {
                if (resultField.contains(entryName)) {
                    countEntryPrice++;
                    break;
                }
            }
        }
        if (countEntryPrice != results.size()) {
            return true;
        }
        return false;
    }

    /**
     * 条件类型适配
     *
     * @param totalFilter
     * @param headType
     * @return
     */
    public static String dataTypeAdapte(QFilter totalFilter, MainEntityType headType) {
        // parseFilter rewrites totalFilter in place and collects date strings under the key
        // "date"; the condition string is then built from the rewritten filter.
        Map<String, Set<String>> convertMap = new HashMap<>(16);
        parseFilter(totalFilter, headType, convertMap);
        return transferDateType(totalFilter.toString(), convertMap);
    }

    /**
     * 解析总过滤条件
     *
     * @param totalFilter
     * @param headType
     * @param converMap
     */
    private static void parseFilter(QFilter totalFilter, MainEntityType headType,
            Map<String, Set<String>> converMap) {
        // 终结节点处理
        if (!totalFilter.isExpressValue()) {
            // For a plain value, the value is adapted to the field type and any date is recorded.
            transferAndRecDataType(totalFilter, headType, converMap);
        } else {
            // When the value is an expression naming another field, its dots become "__" and
            // QuoteConst.LEFT is prefixed, so "billentry.material" becomes LEFT +
            // "billentry__material".
            String valueAlias =
                    new StringBuffer(QuoteConst.LEFT)
                            .append(new StringBuffer(totalFilter.getValue().toString().replaceAll("\\.", "__"))).toString();
            totalFilter.__setValue(valueAlias);
        }
        // A property equal to "1" is left as it is; any other property gets the same dot-to-"__"
        // rewrite and prefix.
        if (!"1".equals(totalFilter.getProperty())) {
            String alias =
                    new StringBuffer(QuoteConst.LEFT)
                            .append(new StringBuffer(totalFilter.getProperty().replaceAll("\\.", "__"))).toString();
            totalFilter.__setProperty(alias);
        }
        // 递归解析所有的嵌套过滤条件
        List<QFilter.QFilterNest> listFilterNest = totalFilter.getNests(false);
        // Nested filters get the same treatment recursively, so the whole tree uses aliased names
        // before toString is called.
        for (QFilter.QFilterNest nest : listFilterNest) {
            QFilter nestFilter = nest.getFilter();
            parseFilter(nestFilter, headType, converMap);
        }
    }

    /**
     * 转换日期格式的类型参数
     *
     * @param conditionStr
     * @param convertMap
     * @return
     */
    private static String transferDateType(String conditionStr, Map<String, Set<String>> convertMap) {
        // Each recorded value v is rewritten from 'v' to cast('v' as timestamp) wherever it
        // appears quoted in the condition string.
        if (convertMap.get("date") != null) {
            for (String date : convertMap.get("date")) {
                Pattern p = Pattern.compile("'" + date + "'");
                Matcher m = p.matcher(conditionStr);
                conditionStr = m.replaceAll("cast('" + date + "' as timestamp)");
            }
        }
        LOGGER.info("final filterstr:" + conditionStr);
        return conditionStr;
    }

    /**
     * 特殊值单独处理，并记录需要进行数据类型转换的对象和值，避免多次遍历
     *
     * @param totalFilter
     */
    private static void transferAndRecDataType(QFilter totalFilter, MainEntityType headType,
            Map<String, Set<String>> converMap) {
        // is not null 条件清空取值
        if ("is not null".equals(totalFilter.getCP())) {
            // An "is not null" test carries no value, so any value set on it is cleared.
            totalFilter.__setValue(null);
        } else if (!(totalFilter.getValue() instanceof QEmptyValue)
                && (!"not exists".equals(totalFilter.getCP())
                || (totalFilter.getValue() == null || !(totalFilter.getValue() instanceof QFilterValue))
                || !"1 = 1".equals(totalFilter.getValue().toString()))) {
            // Reached when the value is not a QEmptyValue and the filter is not a "not exists"
            // whose QFilterValue prints "1 = 1"; the property is looked up on the head type to
            // choose the conversion.
            IDataEntityProperty ep = DataSetHelper.findPropertys(headType, totalFilter.getProperty());
            if (ep instanceof BooleanProp) {
                // A boolean filter becomes true only when its value equals the string "1"; every
                // other value becomes false.
                totalFilter.__setValue("1".equals(totalFilter.getValue()));
            } else if (ep instanceof DateProp || ep instanceof DateTimeProp) {
                // 收集日期值，用于后续转换
                if (totalFilter.getValue() != null) {
                    // The date is formatted to seconds and kept in a set, so the same value across
                    // filters is cast only once.
                    Date value = (Date) totalFilter.getValue();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (converMap.get("date") == null) {
                        converMap.put("date", new HashSet<String>() {{
                                add(format.format(value));
                            }});
                    } else {
                        converMap.get("date").add(format.format(value));
                    }
                }
            } else if (ep instanceof TimeProp) {
                // 时间类型不做处理
            } else if (ep instanceof TextProp ) {
                // For text fields, the quoted-empty literals '' , ' ', "" and " " become a real
                // empty string, for a single value or for each element of a list value; other
                // values are left unchanged.
                if (totalFilter.getValue() != null) {
                    Object filterValue = totalFilter.getValue();
                    if (filterValue instanceof String) {
                        String value = (String) totalFilter.getValue();
                        if ("''".equals(value) || "' '".equals(value)) {
                            totalFilter.__setValue("");
                        } else if ("\"\"".equals(value) || "\" \"".equals(value)) {
                            totalFilter.__setValue("");
                        }
                    } else if (filterValue instanceof List){
                        // List elements are replaced in place, so the filter's own list changes.
                        List<String> valueList = (List<String>) filterValue;
                        for(int s = 0 ;s<valueList.size();s++){
                            String value = valueList.get(s);
                            if ("''".equals(value) || "' '".equals(value)) {
                                valueList.set(s,"");
                            } else if ("\"\"".equals(value) || "\" \"".equals(value)) {
                                valueList.set(s,"");
                            }
                        }
                    }
                    
                }
                
            }
        } else {// is null类型处理
            // An empty value or a "not exists 1 = 1" filter becomes "is null" with no value; for a
            // Long property named id, "= 0" is ORed in so that a zero id also counts as empty.
            IDataEntityProperty ep = DataSetHelper.findPropertys(headType, totalFilter.getProperty());
            totalFilter.__setCP("is null");
            totalFilter.__setValue(null);
            if (ep instanceof LongProp && "id".equals(ep.getName())) {
                totalFilter.or(new QFilter(totalFilter.getProperty(), "=", Long.valueOf("0")));
            }
        }
    }

    /**
     * Collects the bill entities of audited, enabled schemes whose main entity has a non-empty
     * alias; the set removes duplicates across schemes.
     */
    public static void registerQuoteBill(BeforeF7SelectEvent e) {
        QFilter statusFilter = new QFilter("status", "=", StatusEnum.AUDIT.getValue());
        QFilter enableFilter = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());

        DynamicObjectCollection schemes =
                QueryServiceHelper.query("plat_quotescheme", "quoteentity", new QFilter[]{statusFilter, enableFilter});

        Set<String> quoteBills = new HashSet<>();
        for (DynamicObject scheme : schemes) {
            String quoteBill = scheme.getString("quoteentity");
            MainEntityType headType =
                    EntityMetadataCache.getDataEntityType(quoteBill);
            if (StringUtils.isNotEmpty(headType.getAlias())) {
                quoteBills.add(quoteBill);
            }
        }
        // Only when at least one bill is found, and only if the list already has a filter: the
        // first filter is ORed with "number in bills" and set as the list filter. With no existing
        // filter, nothing changes.
        if (quoteBills.size() > 0) {

            QFilter addFilter = new QFilter("number", "in", quoteBills);
            ListShowParameter listParameter = (ListShowParameter)e.getFormShowParameter();
            List<QFilter> filters = listParameter.getListFilterParameter().getQFilters();
            if (filters.size() > 0) {
                listParameter.getListFilterParameter().setFilter(
                        listParameter.getListFilterParameter().getQFilters().get(0).or(addFilter));
            }
        }

    }

}
