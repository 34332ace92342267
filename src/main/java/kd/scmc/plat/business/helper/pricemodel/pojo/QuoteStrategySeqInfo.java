/*
 * Immutable holder for one price strategy sequence entry: its sequence number,
 * termination-of-pricing flag, applicable precondition and that precondition's text form. All four
 * values are set once in the constructor and afterwards only read through getters. None is
 * checked, so any may be null.
 */
package kd.scmc.plat.business.helper.pricemodel.pojo;

/**
 * 报价策略序号信息
 *
 */
public class QuoteStrategySeqInfo {

    // 序号
    private Integer seq;

    // 终止取价标识
    private String terminationSign;

    // 适用条件
    private String preCondition;

    // preCondition的文本形式
    private String preConditionDesc;

    /**
     * 构造方法
     */
    public QuoteStrategySeqInfo(Integer seq, String terminationSign, String preCondition, String preConditionDesc) {
        this.seq = seq;
        this.terminationSign = terminationSign;
        this.preCondition = preCondition;
        this.preConditionDesc = preConditionDesc;
    }

    public Integer getSeq() {
        return seq;
    }

    public String getTerminationSign() {
        return terminationSign;
    }

    public String getPreCondition() {
        return preCondition;
    }

    public String getPreConditionDesc() {
        return preConditionDesc;
    }

}
