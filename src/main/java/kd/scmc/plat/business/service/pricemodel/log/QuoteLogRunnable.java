/*
 * Turns the rows collected during a price lookup into log trees on a worker thread, then hands
 * them to QuoteLogTreeNodeHelper.createQuoteLog. It draws on two sources in the QuoteLogProxy. The
 * first is the shoot-source cache, where each row gets a node holding its source bill fields and a
 * summary of its result values. The second is the missed-row set, where each row gets a fixed "no
 * matching price" text. Every row becomes a root TreeNode keyed by a row key, with children built
 * from the proxy's four scene caches under that key. All inputs are read from the proxy, so it
 * must be fully populated before run starts; any failure is written through a QuoteExpLogProxy
 * rather than thrown.
 */
package kd.scmc.plat.business.service.pricemodel.log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.plat.business.helper.pricemodel.helper.QuoteHelper;
import kd.scmc.plat.business.helper.pricemodel.helper.QuoteLogTreeNodeHelper;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteLogNode;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteRowInfo;
import kd.scmc.plat.common.enums.price.SceneTypeEnum;

/**
 * 采集取价日志的线程类
 */
public class QuoteLogRunnable implements Runnable {

    /**
     * The only source of data for run; this class only reads from it and never writes back.
     */
    private QuoteLogProxy proxy;
    private static final Log LOGGER = LogFactory.getLog(QuoteLogRunnable.class);

    public QuoteLogRunnable(QuoteLogProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {
        // The tax rate map loaded just below is keyed by record id and is loaded once per run, so
        // getResultDes can turn tax-rate ids into their numbers without a query per row.
        try {
            // 组织所有日志节点，最终组成完整的树结构
            List<TreeNode> totalLogTreeNodes = new ArrayList<>();
            //缓存税率
            Map<Object, DynamicObject> taxRates = BusinessDataServiceHelper.loadFromCache("bd_taxrate",
                    "id,number",
                    new QFilter[]{QFilter.of("1=1")});

            // 从实际参与取价的数据中采集日志
            LOGGER.info("collect log start======" );
            if (proxy.getShootSourceCache() != null) {
                LOGGER.info("collect log start======1" );
                // Each cache entry carries its own row meta, so the alias mapping is rebuilt per
                // entry rather than shared across entries.
                for (int i = 0;i < proxy.getShootSourceCache().size();i++) {
                    LOGGER.info("collect log start======X  " + i);
                    QuoteRowInfo quoteRowInfo = proxy.getShootSourceCache().get(i);
                    List<String> oneSchemeResultFields = Arrays.asList(quoteRowInfo.getRowMeta().getFieldNames());
                    // 获取取价单方案上的需要输出的取价结果
                    LOGGER.info("collect log start======X2  " + i);
                    // Only fields present in this entry's row meta are passed in. Because the
                    // result is a TreeMap, the summary parts come out in ascending key order
                    // rather than in the order of the fields.
                    TreeMap<String, String> nameMapping = QuoteHelper.getQuoteResultAliasName(proxy.getQuoteSchemeColl(),
                            proxy.getQuoteBill(), oneSchemeResultFields);


                    LOGGER.info("collect log start======X3  "+ i);
                    // 逐个采集节点
                    for (Row row : quoteRowInfo.getRows()) {
                        LOGGER.info("collect log start======sub1 "+ i);

                        String resultDes = getResultDes(nameMapping, row,taxRates);
                        LOGGER.info("collect log start======sub2 "+ i);

                        // A hit row keeps its source bill id, number and line number plus the row
                        // itself, so the log can point back to where the price came from.
                        QuoteLogNode node = new QuoteLogNode(
                                // 寻源单单号id
                                row.getString("quotesrcno"),
                                // 寻源单号
                                row.getString("quotesrcbill"),
                                // 寻源单单行号
                                row.getString("quotesrcseq"),
                                // 本次collect log对应的row
                                row,
                                // 本次collect log对应的取价结果简述
                                resultDes
                        );
                        LOGGER.info("collect log start======sub3 "+ i);

                        // The row must carry every field that QuoteHelper.generateRowKey reads
                        // from qccInfo, because the resulting key is what finds this row's entries
                        // in the scene caches.
                        TreeNode treeRoot = getStrategyNode(row, node);
                        LOGGER.info("collect log start======sub4 "+ i);

                        totalLogTreeNodes.add(treeRoot);
                    }


                    LOGGER.info("collect log start======X4 "+ i);

                }
            }


            LOGGER.info("collect log start2======" );

            // 从未找到匹配的参加取价的数据中采集日志
            if (proxy.getMissedRecDataSet() != null) {
                LOGGER.info("collect log start2======1" );

                // Missed rows produce nodes with no source fields and no row; only the shared "no
                // matching price" text describes them.
                QuoteRowInfo missedRecDataSet = proxy.getMissedRecDataSet();
                for (Row row : missedRecDataSet.getRows()) {
                    LOGGER.info("collect log start2======sub1" );

                    String quoteResultDescrip = ResManager.loadKDString("未找到匹配的价格",
                            "QuoteLogProxy_1",
                            "scmc-plat-business",
                            new Object[]{});
                    QuoteLogNode node = new QuoteLogNode(null, null,
                            null, null, quoteResultDescrip);
                    TreeNode treeRoot = getStrategyNode(row, node);
                    LOGGER.info("collect log start2======sub2" );

                    totalLogTreeNodes.add(treeRoot);
                }
            }
            LOGGER.info("collect log start2======X4 begin" );

            // All roots from both sources go out in a single call. When both sources are null the
            // list is empty, but the call is still made.
            QuoteLogTreeNodeHelper.createQuoteLog(totalLogTreeNodes, proxy);
            LOGGER.info("collect log start2======X4 end" );

            LOGGER.info("collect log end======" );

        } catch (KDBizException e) {
            // Business exceptions are recorded with their message only. The exception log proxy is
            // opened with logging on and is closed when this block ends.
            try (QuoteExpLogProxy expLogProxy = new QuoteExpLogProxy(true,
                    proxy.getQuoteOrgID(),
                    proxy.getQuoteBill())) {
                String quoteLogExp = ResManager.loadKDString("取价日志采集过程出现异常1：",
                        "QuoteLogProxy_2",
                        "scmc-plat-business",
                        new Object[]{});
                expLogProxy.setCancle(false);
                expLogProxy.setLogResult(new StringBuilder(quoteLogExp).append(e.getMessage())
                        .toString());
            }
        } catch (Exception ex) {
            // Any other failure, including a non-numeric result value or an unparsable long number
            // during the sort, lands here. The recorded text then carries the exception class
            // followed by its message.
            LOGGER.info(ex.getMessage());
            try (QuoteExpLogProxy expLogProxy = new QuoteExpLogProxy(true,
                    proxy.getQuoteOrgID(),
                    proxy.getQuoteBill())) {
                String quoteLogExp = ResManager.loadKDString("取价日志采集过程出现异常2：",
                        "QuoteLogProxy_4",
                        "scmc-plat-business",
                        new Object[]{});

                expLogProxy.setCancle(false);
                expLogProxy.setLogResult(new StringBuilder(quoteLogExp).append(ex.getClass())
                        .append(ex.getMessage()).toString());
            }
        }
    }

    /**
     * 生成方案日志树节点
     */
    private TreeNode getStrategyNode(Row row, QuoteLogNode node) {
        // The key is derived from qccInfo and the row, and it must equal the keys used when the
        // four scene caches were filled; otherwise every lookup below returns null.
        String key = QuoteHelper.generateRowKey(proxy.getQccInfo(), row);

        //根据key取各个场景的调用方案
        List<String> missSchemes = proxy.getMissSchemeCache().get(key);
        // A key missing from a cache yields null, which is passed unchanged to buildSchemeNode for
        // that scene.
        List<String> missPrice = proxy.getMissPriceCache().get(key);
        List<String> shootPrice = proxy.getShootPriceCache().get(key);
        List<String> multiPrice = proxy.getMultiPriceCache().get(key);

        //生成方案节点
        List<TreeNode> schemesNodes =
                new ArrayList<TreeNode>();
        // Scene nodes are appended in the order missed schemes, missed prices, hit prices,
        // multiple prices, but the sort below reorders them.
        schemesNodes.addAll(QuoteLogTreeNodeHelper.buildSchemeNode(key, missSchemes, proxy.getQuoteSchemeColl(), SceneTypeEnum.TYPE_MISSSCHEMES,proxy.getMatchAllPriceCache()));
        schemesNodes.addAll(QuoteLogTreeNodeHelper.buildSchemeNode(key, missPrice, proxy.getQuoteSchemeColl(), SceneTypeEnum.TYPE_MISSPRICE,proxy.getMatchAllPriceCache()));
        schemesNodes.addAll(QuoteLogTreeNodeHelper.buildSchemeNode(key, shootPrice, proxy.getQuoteSchemeColl(), SceneTypeEnum.TYPE_SHOOTPRICE,proxy.getMatchAllPriceCache()));
        schemesNodes.addAll(QuoteLogTreeNodeHelper.buildSchemeNode(key, multiPrice, proxy.getQuoteSchemeColl(), SceneTypeEnum.TYPE_MULTIPRICE,proxy.getMatchAllPriceCache()));
        // Long numbers are compared as integers, so "2" comes before "10", whereas a string
        // comparison would put "10" first. Every long number must therefore parse as an int.
        schemesNodes.sort((o1, o2) -> {
                if (Integer.parseInt(o1.getLongNumber()) > Integer.parseInt(o2.getLongNumber())) {
                    return 1;
                }else{
                    return -1;
                }
        });
        TreeNode treeRoot = new TreeNode();
        // The root id is the primary key of the strategy on the scheme collection, the type
        // carries the row key, and the data carries the log node.
        treeRoot.setId(String.valueOf(proxy.getQuoteSchemeColl().getQuoteStratege().getPkValue()));
        treeRoot.setType(key);
        treeRoot.setData(node);
        treeRoot.addChildren(schemesNodes);
        return treeRoot;
    }

    /**
     * Builds a comma-joined "alias:value" summary from the alias map, skipping any field whose row
     * value is null. An empty map gives an empty string.
     */
    private String getResultDes(TreeMap<String, String> nameMapping, Row row,Map<Object, DynamicObject> taxRates) {
        List<String> quoteResultDescrip =
                new ArrayList<String>(nameMapping.size());

        nameMapping.forEach((k, v) -> {
            //税率包含特殊处理
            if(k.contains("bd_taxrate")){
                // The alias must be read before the key is rewritten on the next line, because the
                // stripped key no longer matches any entry in nameMapping.
                StringBuilder descrip = new StringBuilder(nameMapping.get(k));
                // A key containing bd_taxrate names a row field once that marker is removed. That
                // field holds a tax-rate id, and the summary shows its number; the entry is
                // dropped if the id is unknown or its number is empty.
                k= k.replace("bd_taxrate","");
                if(row.get(k) !=null){
                    String value =taxRates.get(row.get(k)) !=null?taxRates.get(row.get(k)).getString("number"):"";
                    if(StringUtils.isNotEmpty(value)){
                        quoteResultDescrip.add(descrip.append(":").append(value==null?"":value)
                                .toString());
                    }
                }
            }else if (row.get(k) != null) {
                // Non-tax fields must hold a Number; any other type throws ClassCastException.
                Number value = (Number) row.get(k);
                if(value ==null){
                    quoteResultDescrip.add(new StringBuilder(nameMapping.get(k)).append(":")
                            .toString());
                }else{
                    // The value goes through double and then strips trailing zeros. For example,
                    // 12.50 prints as "12.5", and 100.0 becomes 1E+2, which toPlainString renders
                    // as "100".
                    BigDecimal rs = BigDecimal.valueOf(value.doubleValue());
                    quoteResultDescrip.add(new StringBuilder(nameMapping.get(k)).append(":")
                            .append(rs.stripTrailingZeros().toPlainString())
                            .toString());
                }
            }
        });
        return String.join(",", quoteResultDescrip);
    }
}
