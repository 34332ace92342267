/*
 * Carries the state of one strategy run: the org and key info fixed by the constructor, the data
 * set being quoted, and two sets filled in later. quoteSourceDataSet and resultSet are null until
 * their setters run, so readers must expect null before then.
 */
package kd.scmc.plat.business.helper.pricemodel.pojo;

import kd.bos.algo.DataSet;

/**
 * 取价策略执行参数Pojo
 */
public class QuotePolicyParam {

	private Long quoteOrgID;

	private DataSet quoteDataSet;

	private DataSet quoteSourceDataSet;


	private QuoteKeyInfo qccInfo;

	/**取到的价格行集*/
	private DataSet resultSet;


	public QuotePolicyParam(DataSet dataSet, Long quoteOrgID, QuoteKeyInfo qccInfo) {
		this.quoteOrgID = quoteOrgID;
		this.quoteDataSet = dataSet;
		this.qccInfo = qccInfo;
	}

	public DataSet getQuoteDataSet() {

		return quoteDataSet;
	}

	public DataSet getQuoteSourceDataSet() {
		return quoteSourceDataSet;
	}

	public void setQuoteSourceDataSet(DataSet quoteSourceDataSet) {
		this.quoteSourceDataSet = quoteSourceDataSet;
	}

	public Long getQuoteOrgID() {
		return quoteOrgID;
	}

	public DataSet getResultSet() {
		return resultSet;
	}

	public void setResultSet(DataSet resultSet) {
		this.resultSet = resultSet;
	}

	public void setQuoteDataSet(DataSet quoteDataSet) {
		this.quoteDataSet = quoteDataSet;
	}

	public QuoteKeyInfo getQccInfo() {
		return qccInfo;
	}
}
