/*
 * Turns price-quote results into tree nodes and saves one plat_quotelog record per root node, with
 * a Markdown-style text describing how the price was found. buildSchemeNode makes the per-scheme
 * child nodes from the matched scheme ids and a cache of matched results. createQuoteLog and
 * createQuoteStrategeLog read each root node's QuoteLogNode data and its "__"-joined bill key,
 * fill a record and build its text. Each then deletes older records of the same bill in a new
 * transaction and saves the new batch. generateLogKey derives the key used to find the normal logs
 * to replace.
 */
package kd.scmc.plat.business.helper.pricemodel.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.plat.business.helper.pricemodel.builder.QuoteLogBuilder;
import kd.scmc.plat.business.helper.pricemodel.builder.SchemeLogBuilderFactory;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteLogNode;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeColl;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeInfo;
import kd.scmc.plat.business.service.pricemodel.log.QuoteLogProxy;
import kd.scmc.plat.business.service.pricemodel.log.QuoteStrategeLogProxy;
import kd.scmc.plat.common.enums.price.LogTypeEnum;
import kd.scmc.plat.common.enums.price.PriceCoverEnum;
import kd.scmc.plat.common.enums.price.SceneTypeEnum;

/**
 * 获取取价日志树
 *
 */
public class QuoteLogTreeNodeHelper {

    /**
     * 构建取价方案树节点
     * @param key 分录行标识
     * @param schemesPks 匹配方案id
     * @return 取价方案树节点
     */
    public static List<TreeNode> buildSchemeNode(String key, List<String> schemesPks, QuoteSchemeColl quoteSchemeColl,
                                                 SceneTypeEnum sceneType, Map<String, Map<String, List<String>>> matchAllPriceCache){
        // A null or empty id list yields a fresh empty list, so callers can always add to or
        // iterate the result.
        List<TreeNode> schemesNodes = new ArrayList<>();
        if(schemesPks == null || schemesPks.size() == 0){
            return schemesNodes;
        }

        schemesPks.forEach(s -> {
            TreeNode schemeNode = new TreeNode();
            // Both lookups assume scheme s is known: a missing scheme gives a null and a
            // NullPointerException on getId, and a cache without s fails on the chained get. A
            // missing row key only leaves results null.
            QuoteSchemeInfo scheme = quoteSchemeColl.getQuoteSchemes(s);
            List<String> results = matchAllPriceCache.get(s).get(key);

            // The scene type picks the log builder later, and longNumber keeps the scheme seq as
            // text, which createQuoteLog parses back as the default sequence.
            schemeNode.setId(scheme.getId());
            schemeNode.setType(sceneType.getValue());
            schemeNode.setData(results);
            schemeNode.setLongNumber(String.valueOf(scheme.getSeq()));
            schemesNodes.add(schemeNode);
        });

        return schemesNodes;
    }

    /**
     * 入库取价日志
     */
    public static void createQuoteLog(List<TreeNode> totalLogTreeNodes, QuoteLogProxy quoteLogProxy) {
        // Both arrays are filled at the same index i, so logKeys[i] always belongs to logArray[i].
        DynamicObject[] logArray = new DynamicObject[totalLogTreeNodes.size()];
        String[] logKeys = new String[totalLogTreeNodes.size()];
        MainEntityType headType = EntityMetadataCache.getDataEntityType("plat_quotelog");

        // 1.1.取价详细信息
        String quoteDetailInfo = ResManager.loadKDString("取价详细信息", "QuoteLogTreeNodeHelper_0", "scmc-plat-business");
        // 1.2.取价服务成功。
        String quoteSuccess = ResManager.loadKDString("取价服务成功", "QuoteLogTreeNodeHelper_1", "scmc-plat-business");
        // 1.3.取价触发方式。
        String quoteMethod = ResManager.loadKDString("取价触发方式", "QuoteLogTreeNodeHelper_9", "scmc-plat-business");
        // 2.1.获取取价策略。
        String fetchStarage = ResManager.loadKDString("获取取价策略", "QuoteLogTreeNodeHelper_2", "scmc-plat-business");
        // 2.2.取价策略：
        String quoteStarage = ResManager.loadKDString("取价策略：", "QuoteLogTreeNodeHelper_3", "scmc-plat-business");
        // 2.3.取价覆盖参数：
        String quoteCoverParam = ResManager.loadKDString("取价覆盖参数：", "QuoteLogTreeNodeHelper_10", "scmc-plat-business");
        // 2.4.自动取价。
        String quoteAuto = ResManager.loadKDString("自动取价", "QuoteLogTreeNodeHelper_11", "scmc-plat-business");
        // 2.5.手工取价。
        String quoteManu = ResManager.loadKDString("手工取价", "QuoteLogTreeNodeHelper_12", "scmc-plat-business");
        // 3.1.解析取价策略
        String readStarage = ResManager.loadKDString("解析取价策略", "QuoteLogTreeNodeHelper_4", "scmc-plat-business");
        // 3.2.取价结果：
        String quoteStarageResult = ResManager.loadKDString("取价结果：", "QuoteLogTreeNodeHelper_5", "scmc-plat-business");

        // Each root node becomes exactly one log record.
        for (int i = 0; i < totalLogTreeNodes.size(); i++) {
            //1.取价汇总日志
            TreeNode rootNode = totalLogTreeNodes.get(i);
            DynamicObject quoteLog = new DynamicObject(headType);
            quoteLog.set("quoteorg", quoteLogProxy.getQuoteOrgID());
            quoteLog.set("quotestarttime", quoteLogProxy.getStartTime());
            quoteLog.set("quoteendtime", quoteLogProxy.getEndTime());
            quoteLog.set("quotebill", quoteLogProxy.getQuoteBill());
            // Root data must be a QuoteLogNode, otherwise the cast throws ClassCastException.
            QuoteLogNode node = (QuoteLogNode) rootNode.getData();
            quoteLog.set("quotesrcbill", node.getQuoteSrcBill());
            quoteLog.set("quotesrcno", node.getQuoteSrcNo());
            // The source seq is set only when present, and it must be numeric or Integer.valueOf
            // throws NumberFormatException.
            if(StringUtils.isNotEmpty(node.getQuoteSrcSeq())){
                quoteLog.set("quotesrcseq",Integer.valueOf( node.getQuoteSrcSeq()));
            }
            quoteLog.set("logresult", node.getResultDesc());

            // With no strategy the text stays empty, so logjson_tag is saved as an empty string.
            StringBuilder logText = new StringBuilder();
            // 1.1.获取取价单详细信息。2.2.解析取价策略。3.1.取价结果。
            DynamicObject strategy = quoteLogProxy.getQuoteSchemeColl().getQuoteStratege();
            if (strategy != null) {
                // 1.取价详细信息
                logText = new StringBuilder();
                // 1.1
                logText.append(MarkDownHelper.getFourLevel(new StringBuilder(quoteDetailInfo)));
                logText.append("\n\n");
                // 1.1.1.
                logText.append(MarkDownHelper.putTwoSpace(new StringBuilder(quoteSuccess)));
                logText.append("\n\n");
                //1.1.2
                logText.append(MarkDownHelper.getFourLevel(new StringBuilder(quoteMethod)));
                logText.append("\n\n");
                //1.1.2.1
                if(quoteLogProxy.isAuto()){
                    logText.append(MarkDownHelper.putTwoSpace(new StringBuilder(quoteAuto)));
                    logText.append("\n\n");
                }else{
                    logText.append(MarkDownHelper.putTwoSpace(new StringBuilder(quoteManu)));
                    logText.append("\n\n");
                }
                // 1.1.3
                logText.append(MarkDownHelper.getFourLevel(new StringBuilder(fetchStarage)));
                logText.append("\n\n");
                // 1.1.3.1
                logText.append(MarkDownHelper.putTwoSpace(new StringBuilder(quoteStarage)));
                // Strategy number and name are shown on one line, separated by two em-space
                // entities.
                logText.append(strategy.getString("number")).append("&emsp;&emsp;").append(strategy.getString("name"));
                logText.append("\n\n");
                logText.append(MarkDownHelper.putTwoSpace(new StringBuilder(quoteCoverParam)));
                // The stored cover-rule code is shown by its display name from PriceCoverEnum.
                logText.append(PriceCoverEnum.getName(strategy.getString("pricecoverrule")));
                logText.append("\n\n");

                // 2.2.解析取价策略。
                logText.append(MarkDownHelper.getFourLevel(new StringBuilder(readStarage)));
                logText.append("\n\n");

                // Children are read as scheme nodes with the id, scene type, seq text and result
                // list set the way buildSchemeNode sets them.
                List<TreeNode> schemeNodes = rootNode.getChildren();
                for (TreeNode schemeNode : schemeNodes) {
                    // A seq suffix in the id wins over longNumber: id "123__2" with longNumber "5"
                    // gives seq 2, and id "123" gives 5. longNumber is parsed first in both cases,
                    // so it must always be numeric.
                    String[] idSeq = schemeNode.getId().split("__");
                    int seq = Integer.parseInt(schemeNode.getLongNumber());
                    if (idSeq.length > 1){
                        seq = Integer.parseInt(idSeq[1]);
                    }

                    String sceneType = schemeNode.getType();

                    // A scene type with no builder adds nothing but the blank separator for that
                    // scheme.
                    QuoteLogBuilder builder = SchemeLogBuilderFactory.getBuilder(sceneType);
                    if (builder != null){
                        // The two calls differ only in the cast of the result list; a node with no
                        // results passes null to the builder.
                        if (schemeNode.getData() == null){
                            logText.append(builder.build(quoteLogProxy.getQuoteSchemeColl(),schemeNode.getId(), seq, null, node.getRecord()));
                        }else {
                            logText.append(builder.build(quoteLogProxy.getQuoteSchemeColl(),schemeNode.getId(), seq, (List<String>)schemeNode.getData(), node.getRecord()));
                        }
                    }
                    logText.append("\n\n");
                }

                // 3.1.取价结果。
                logText.append(MarkDownHelper.getFourLevel(new StringBuilder(quoteStarageResult)));
                logText.append("\n\n");
                // Reads back the logresult set above, so the result field must be filled before
                // this line; the result is shown bold and indented.
                logText.append(MarkDownHelper.putTwoSpace(MarkDownHelper.thicker(new StringBuilder(quoteLog.getString("logresult")))).toString());
            }

            quoteLog.set("logjson_tag", logText.toString());

            // The root type holds the bill key: "100__200__3" sets bill 100, entry 200, seq 3, and
            // "100" sets only the bill. Any other part count sets no ids, and a non-numeric part
            // throws NumberFormatException.
            String key = rootNode.getType();
            String[] subKeys = key.split("__");
            if(subKeys.length == 3){
                quoteLog.set("quotebillid", Long.valueOf(subKeys[0]));
                quoteLog.set("quotebillentryid",Long.valueOf(subKeys[1]));
                quoteLog.set("quotebillseq", Integer.parseInt(subKeys[2]));
            }else if(subKeys.length == 1){
                quoteLog.set("quotebillid", Long.valueOf(subKeys[0]));
            }

            // The key must be built after the bill ids are set, since generateLogKey reads them
            // from the record.
            String logKey = generateLogKey(quoteLog);
            logKeys[i] = logKey;
            quoteLog.set("logkey", logKey);
            quoteLog.set("logtype", LogTypeEnum.NORMAL.getValue());
            // 把取价用户的ID存入日志
            quoteLog.set("quoteuser", Long.valueOf(RequestContext.get().getUserId()));
            logArray[i] = quoteLog;
       }
       // A new transaction keeps these deletes and the save apart from the caller's transaction,
       // so they succeed or roll back together.
       try (TXHandle txHandle = TX.requiresNew("QuoteLogTreeNodeHelper")) {
           try {
               // 1.清除日志
               QFilter orgFilter = new QFilter("quoteorg", "=", quoteLogProxy.getQuoteOrgID());
               QFilter quoteBillFilter = new QFilter("quotebill", "=", quoteLogProxy.getQuoteBill());
               // Only normal logs whose keys are in this batch are replaced; normal logs of other
               // lines of the same bill stay.
               QFilter logKeyFilter = new QFilter("logkey", "in", logKeys);
               QFilter lotTypeFilter = new QFilter("logtype","=",LogTypeEnum.NORMAL.getValue());

               DeleteServiceHelper.delete("plat_quotelog", new QFilter[]{orgFilter, quoteBillFilter, logKeyFilter, lotTypeFilter});

               // 同时清除该取价单的异常日志
               lotTypeFilter = new QFilter("logtype","=", LogTypeEnum.EXCEPTION.getValue());
               DeleteServiceHelper.delete("plat_quotelog", new QFilter[]{orgFilter, quoteBillFilter, lotTypeFilter});

               // The save comes after both deletes in the same transaction, so the new records are
               // not removed by them.
               SaveServiceHelper.save(headType, logArray);
           } catch (KDBizException e) {
               txHandle.markRollback();
               throw e;
           } catch (Exception e) {
               txHandle.markRollback();
               throw e;
           }
       }
   }

    /**
     * 入库取价策略日志
     */
    public static void createQuoteStrategeLog(List<TreeNode> totalLogTreeNodes, QuoteStrategeLogProxy strategeLogProxy, String reasonType) {
        DynamicObject[] logArray = new DynamicObject[totalLogTreeNodes.size()];
        String[] logKeys = new String[totalLogTreeNodes.size()];
        MainEntityType headType = EntityMetadataCache.getDataEntityType("plat_quotelog");
        // 1.1.取价详细信息
        String quoteDetailInfo = ResManager.loadKDString("取价详细信息", "QuoteLogTreeNodeHelper_0", "scmc-plat-business");
        // 1.2.取价服务成功。
        String quoteSuccess = ResManager.loadKDString("取价服务成功", "QuoteLogTreeNodeHelper_1", "scmc-plat-business");
        // 1.3.获取取价策略失败。

        String fetchStarage = "";
        // A reasonType other than MULTI, NONE or NOSCHEME leaves the heading text empty.
        if ("MULTI".equals(reasonType)){
            // 获取取价策略失败，命中多条取价策略
            fetchStarage = ResManager.loadKDString("获取取价策略失败，命中多条取价策略", "QuoteLogTreeNodeHelper_7", "scmc-plat-business");
        }else if("NONE".equals(reasonType)){
            // 获取取价策略失败，没有命中取价策略
            fetchStarage = ResManager.loadKDString("获取取价策略失败，没有命中取价策略", "QuoteLogTreeNodeHelper_6", "scmc-plat-business");
        }else if("NOSCHEME".equals(reasonType)){
            // 命中的取价策略中没有有效的取价方案
            fetchStarage = ResManager.loadKDString("命中的取价策略中没有有效的取价方案", "QuoteLogTreeNodeHelper_8", "scmc-plat-business");
        }

        for (int i = 0; i < totalLogTreeNodes.size(); i++) {
            //1.取价汇总日志
            TreeNode rootNode = totalLogTreeNodes.get(i);
            DynamicObject quoteLog = new DynamicObject(headType);
            quoteLog.set("quoteorg", strategeLogProxy.getQuoteOrgID());
            quoteLog.set("quotestarttime", strategeLogProxy.getStartTime());
            quoteLog.set("quoteendtime", strategeLogProxy.getEndTime());
            quoteLog.set("quotebill", strategeLogProxy.getQuoteBill());
            // Unlike createQuoteLog, no source bill fields are copied here; only the result
            // description is taken from the node.
            QuoteLogNode node = (QuoteLogNode) rootNode.getData();
            quoteLog.set("logresult", node.getResultDesc());

            // 1.1.获取取价单详细信息。1.3.获取取价策略失败。
            // 1.取价详细信息
            StringBuilder logText = new StringBuilder();
            // 1.1
            logText.append(MarkDownHelper.getFourLevel(new StringBuilder(quoteDetailInfo)));
            logText.append("\n\n");
            // 1.1.1.
            logText.append(MarkDownHelper.putTwoSpace(new StringBuilder(quoteSuccess)));
            logText.append("\n\n");
            //1.1.2
            logText.append(MarkDownHelper.getFourLevel(new StringBuilder(fetchStarage)));
            logText.append("\n\n");
            // The text is built for every record, with no strategy check, and holds only the
            // detail heading, the success line and the failure reason.
            quoteLog.set("logjson_tag", logText.toString());

            // Same key parsing as createQuoteLog: three parts set bill, entry and seq, and one
            // part sets only the bill.
            String key = rootNode.getType();
            String[] subKeys = key.split("__");
            if(subKeys.length == 3){
                quoteLog.set("quotebillid", Long.valueOf(subKeys[0]));
                quoteLog.set("quotebillentryid",Long.valueOf(subKeys[1]));
                quoteLog.set("quotebillseq", Integer.parseInt(subKeys[2]));
            }else if(subKeys.length == 1){
                quoteLog.set("quotebillid", Long.valueOf(subKeys[0]));
            }

            String logKey = generateLogKey(quoteLog);
            logKeys[i] = logKey;
            quoteLog.set("logkey", logKey);
            quoteLog.set("logtype", LogTypeEnum.NORMAL.getValue());
            // 把取价用户的ID存入日志
            quoteLog.set("quoteuser", Long.valueOf(RequestContext.get().getUserId()));
            logArray[i] = quoteLog;
        }
        // Same replace-then-save sequence as createQuoteLog, in its own new transaction.
        try (TXHandle txHandle = TX.requiresNew("QuoteLogTreeNodeHelper")) {
            try {
                // 1.清除日志
                QFilter orgFilter = new QFilter("quoteorg", "=", strategeLogProxy.getQuoteOrgID());
                QFilter quoteBillFilter = new QFilter("quotebill", "=", strategeLogProxy.getQuoteBill());
                QFilter logKeyFilter = new QFilter("logkey", "in", logKeys);
                QFilter lotTypeFilter = new QFilter("logtype","=",LogTypeEnum.NORMAL.getValue());

                DeleteServiceHelper.delete("plat_quotelog", new QFilter[]{orgFilter, quoteBillFilter, logKeyFilter, lotTypeFilter});

                // 同时清除该取价单的异常日志
                lotTypeFilter = new QFilter("logtype","=", LogTypeEnum.EXCEPTION.getValue());
                DeleteServiceHelper.delete("plat_quotelog", new QFilter[]{orgFilter, quoteBillFilter, lotTypeFilter});

                SaveServiceHelper.save(headType, logArray);
            } catch (KDBizException e) {
                txHandle.markRollback();
                throw e;
            } catch (Exception e) {
                txHandle.markRollback();
                throw e;
            }
        }
    }

    /**
     * The key is the bill id, plus "__" and the entry id when that id is positive: bill 100 and
     * entry 200 give "100__200", and entry 0 gives "100". Seq is not part of the key.
     */
    public static String generateLogKey(DynamicObject quoteLog){
        Long billID = quoteLog.getLong("quotebillid");
        Long billEntryID = quoteLog.getLong("quotebillentryid");
        StringBuilder key = new StringBuilder(String.valueOf(billID));
        if(billEntryID != null && billEntryID > 0){
            key.append("__").append(String.valueOf(billEntryID));
        }
        return key.toString();
    }
}
