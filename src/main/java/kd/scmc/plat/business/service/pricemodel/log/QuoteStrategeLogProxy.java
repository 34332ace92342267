/*
 * Records timing and the row keys of strategy-level lookup failures for one bill, then hands
 * itself to a QuoteStrategeLogRunnable on a thread pool when closed. The constructor starts the
 * clock. The three setters each drain a data set into a key list using QuoteHelper.generateRowKey
 * with qccInfo. Closing stops the clock and triggers output, so all setters must be called before
 * close. The runnable reads these same list instances after close returns, so they should not be
 * changed afterwards.
 */
package kd.scmc.plat.business.service.pricemodel.log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.scmc.plat.business.helper.pricemodel.helper.QuoteHelper;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteKeyInfo;

/**
 * 取价日志记录器
 */
public class QuoteStrategeLogProxy implements AutoCloseable {
    private final static Log log = LogFactory.getLog(QuoteStrategeLogProxy.class);
    private QuoteKeyInfo qccInfo;
    /**
     * When false, output does nothing, though start and end times are still recorded.
     */
    private boolean open;

    private Long quoteOrgID;

    private Date startTime;

    private Date endTime;

    private String quoteBill;
    private String logResult;

    // 以下结构在执行取价流程时陆续被赋值
    // 未找到匹配策略的row Key
    private List<String> missedStrategeKeys = new ArrayList<String>();
    // 重复命中的row Key
    private List<String> multiStrategeKeys = new ArrayList<String>();
    // 未找到策略调用方案的row Key
    private List<String> noExistsSchemeKeys = new ArrayList<String>();

    /**
     * The entity type is stored as the quote bill and is later passed to the exception log proxy.
     */
    public QuoteStrategeLogProxy(boolean open, Long quoteOrgID, String entityType,QuoteKeyInfo qccInfo) {
        this.open = open;
        this.quoteOrgID = quoteOrgID;
        this.quoteBill = entityType;
        this.qccInfo = qccInfo;
        this.start();
    }

    /**
     * 用于将日志输出
     */
    public void output() {
        // 未开启日志时直接结束
        if (!open ) {
            return;
        }
        QuoteStrategeLogRunnable logRunnable = new QuoteStrategeLogRunnable(this);
        // The log is built asynchronously, so output returns before anything is written.
        ThreadPools.executeOnce(QuoteLogProxy.class.getName(), logRunnable);
    }

    /**
     * 保证在try模块结束后，即可得到完整的日志记录内容
     */
    @Override
    public void close() {
        // end runs first so the end time is already set when the runnable reads the proxy.
        end();// 结束计时
        output();// 输出日志
    }

    public Date getEndTime() {
        return endTime;
    }

    /**
     * 开始采集日志时调用
     */
    private final void start() {
        this.startTime = TimeServiceHelper.now();
        log.info("开始采集日志："+this.startTime);
    }

    /**
     * 结束采集日志时调用(无需手动调用，与log对象生命周期保持一致)
     */
    public void end() {
        this.endTime = TimeServiceHelper.now();
        log.info("结束采集日志："+this.endTime);
    }

    public Long getQuoteOrgID() {
        return this.quoteOrgID;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getQuoteBill() {
        return this.quoteBill;
    }


    public void setMissedStrategeDataSet(DataSet missedStrategeDataSet) {
        readDataSetFirst(missedStrategeDataSet, this.missedStrategeKeys);
    }

    public void setMultiStrategeDataSet(DataSet multiStrategeDataSet) {
        readDataSetFirst(multiStrategeDataSet, this.multiStrategeKeys);
    }

    public void setNoExistsSchemeDataSet(DataSet noExistsSchemeDataSet) {
        readDataSetFirst(noExistsSchemeDataSet, this.noExistsSchemeKeys);
    }

    /**
     * A null data set is ignored. Otherwise the set is iterated and closed, so the caller cannot
     * reuse it afterwards. Repeated calls append to the same list, and duplicate keys are kept.
     */
    private void readDataSetFirst(DataSet strategeDataSet, List<String> strategeKeys) {
        if (strategeDataSet != null) {
            try (DataSet dataSet = strategeDataSet) {
                for (Row row : dataSet) {
                    String key = QuoteHelper.generateRowKey(getQccInfo(), row);
                    strategeKeys.add(key);
                }
            }
        }

    }

    public QuoteKeyInfo getQccInfo() {
        return qccInfo;
    }

    public List<String> getMissedStrategeKeys() {
        return missedStrategeKeys;
    }

    public List<String> getMultiStrategeKeys() {
        return multiStrategeKeys;
    }

    public List<String> getNoExistsSchemeKeys() {
        return noExistsSchemeKeys;
    }
}
