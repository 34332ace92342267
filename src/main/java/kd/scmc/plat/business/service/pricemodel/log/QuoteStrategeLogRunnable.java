/*
 * Runs on a thread pool after QuoteStrategeLogProxy.output and writes the three groups of failing
 * row keys as strategy logs. For missed strategies, multiple hits and missing schemes, every key
 * becomes a flat root node with the same "no matching price" text. Each group is sent separately
 * to createQuoteStrategeLog with the tag "NONE", "MULTI" or "NOSCHEME". A single list is reused
 * and cleared between groups. Any failure is recorded through a QuoteExpLogProxy instead of being
 * thrown.
 */
package kd.scmc.plat.business.service.pricemodel.log;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scmc.plat.business.helper.pricemodel.helper.QuoteLogTreeNodeHelper;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteLogNode;

/**
 * 采集取价日志的线程类
 */
public class QuoteStrategeLogRunnable implements Runnable {

    private QuoteStrategeLogProxy proxy;
    private static final Log LOGGER = LogFactory.getLog(QuoteStrategeLogRunnable.class);

    public QuoteStrategeLogRunnable(QuoteStrategeLogProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {
        try {
            // 组织所有日志节点，最终组成完整的树结构
            List<TreeNode> totalLogTreeNodes = new ArrayList<>(16);

            //未找到匹配策略
            for (String key : proxy.getMissedStrategeKeys()) {
                // The text is loaded once per key; all three groups use the same text, and only
                // the tag passed with each batch tells them apart.
                String quoteResultDescrip = ResManager.loadKDString("未找到匹配的价格",
                        "QuoteLogProxy_1",
                        "scmc-plat-business",
                        new Object[]{});
                QuoteLogNode node = new QuoteLogNode(null, null,
                        null, null, quoteResultDescrip);
                TreeNode treeRoot = getStrategyNode(key, node);
                totalLogTreeNodes.add(treeRoot);
            }
            // The batch is sent even when it is empty.
            QuoteLogTreeNodeHelper.createQuoteStrategeLog(totalLogTreeNodes, proxy,"NONE");
            // The list is cleared so the next group does not resend these nodes; the next group's
            // nodes are then added to this same instance.
            totalLogTreeNodes.clear();


            //命中方案不唯一
            for (String key : proxy.getMultiStrategeKeys()) {
                String quoteResultDescrip = ResManager.loadKDString("未找到匹配的价格",
                        "QuoteLogProxy_1",
                        "scmc-plat-business",
                        new Object[]{});
                QuoteLogNode node = new QuoteLogNode(null, null,
                        null, null, quoteResultDescrip);
                TreeNode treeRoot = getStrategyNode(key, node);
                totalLogTreeNodes.add(treeRoot);
            }
            QuoteLogTreeNodeHelper.createQuoteStrategeLog(totalLogTreeNodes, proxy,"MULTI");
            totalLogTreeNodes.clear();
            //找不到方案
            for (String key : proxy.getNoExistsSchemeKeys()) {
                String quoteResultDescrip = ResManager.loadKDString("未找到匹配的价格",
                        "QuoteLogProxy_1",
                        "scmc-plat-business",
                        new Object[]{});
                QuoteLogNode node = new QuoteLogNode(null, null,
                        null, null, quoteResultDescrip);
                TreeNode treeRoot = getStrategyNode(key, node);
                totalLogTreeNodes.add(treeRoot);
            }
            // The final group is not cleared because the list is not used again.
            QuoteLogTreeNodeHelper.createQuoteStrategeLog(totalLogTreeNodes, proxy,"NOSCHEME");
        } catch (KDBizException e) {
            close();
            try (QuoteExpLogProxy expLogProxy = new QuoteExpLogProxy(true,
                    proxy.getQuoteOrgID(),
                    proxy.getQuoteBill())) {
                // Business exceptions are recorded with their message only. The exception log
                // proxy is opened with logging on and closed when this block ends.
                String quoteLogExp = ResManager.loadKDString("取价日志采集过程出现异常3：",
                        "QuoteLogProxy_5",
                        "scmc-plat-business",
                        new Object[]{});
                expLogProxy.setCancle(false);
                expLogProxy.setLogResult(new StringBuilder(quoteLogExp).append(e.getMessage())
                        .toString());
            }
        } catch (Exception ex) {
            // Other exceptions are logged, then recorded with their class name followed by the
            // message.
            LOGGER.info(ex.getMessage());
            close();
            try (QuoteExpLogProxy expLogProxy = new QuoteExpLogProxy(true,
                    proxy.getQuoteOrgID(),
                    proxy.getQuoteBill())) {
                String quoteLogExp = ResManager.loadKDString("取价日志采集过程出现异常4：",
                        "QuoteLogProxy_6",
                        "scmc-plat-business",
                        new Object[]{});

                expLogProxy.setCancle(false);
                expLogProxy.setLogResult(new StringBuilder(quoteLogExp).append(ex.getClass())
                        .append(ex.getMessage()).toString());
            }
        }
    }

    private void close(){

    }
    /**
     * 生成策略日志树节点
     */
    private TreeNode getStrategyNode(String key, QuoteLogNode node) {
        // Unlike the per-row roots in QuoteLogRunnable, these roots have the fixed id "0" and no
        // children; the type still carries the row key.
        TreeNode treeRoot = new TreeNode();
        treeRoot.setId("0");
        treeRoot.setType(key);
        treeRoot.setData(node);
        return treeRoot;
    }
}
