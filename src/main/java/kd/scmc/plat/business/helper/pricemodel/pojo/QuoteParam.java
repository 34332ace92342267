/*
 * Bundles the inputs of one price fetch: the source data set, the quoting org, the key field info
 * and the entity type. Only the data set has a setter, so a caller can swap in a derived set while
 * the other values stay fixed from construction.
 */
package kd.scmc.plat.business.helper.pricemodel.pojo;

import kd.bos.algo.DataSet;

/**
 * 取价参数Pojo
 */
public class QuoteParam {

    /**取数据源数据集*/
    private DataSet quoteOriginDataSet;

    /**取价组织*/
    private Long quoteOrgID;

    /**取价关键信息*/
    private QuoteKeyInfo qccInfo;

    private String entityType;


    public QuoteParam(DataSet quoteOriginDataSet, Long quoteOrgID, QuoteKeyInfo qccInfo, String entityType) {
        this.quoteOriginDataSet = quoteOriginDataSet;
        this.quoteOrgID = quoteOrgID;
        this.qccInfo = qccInfo;
        this.entityType = entityType;
    }

    public DataSet getQuoteOriginDataSet() {

        return quoteOriginDataSet;
    }

    public Long getQuoteOrgID() {
        return quoteOrgID;
    }

    public void setQuoteOriginDataSet(DataSet quoteOriginDataSet) {
        this.quoteOriginDataSet = quoteOriginDataSet;
    }

    public QuoteKeyInfo getQccInfo() {
        return qccInfo;
    }

    public String getEntityType() {
        return entityType;
    }
}
