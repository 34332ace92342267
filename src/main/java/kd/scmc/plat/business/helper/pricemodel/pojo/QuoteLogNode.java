/*
 * Immutable log entry for one quote result. It pairs the source bill number, bill and sequence
 * with the matched Row and a result description, all supplied through the constructor.
 */
package kd.scmc.plat.business.helper.pricemodel.pojo;

import kd.bos.algo.Row;

public class QuoteLogNode {

	private String quoteSrcNo;

	private String quoteSrcBill;

	private String quoteSrcSeq;

	private String resultDesc;

	private Row record;

	public QuoteLogNode(String quoteSrcNo, String quoteSrcBill, String quoteSrcSeq, Row record, String resultDesc) {
		this.quoteSrcNo = quoteSrcNo;
		this.quoteSrcBill = quoteSrcBill;
		this.quoteSrcSeq = quoteSrcSeq;
		this.record = record;
		this.resultDesc = resultDesc;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public String getQuoteSrcNo() {
		return quoteSrcNo;
	}

	public String getQuoteSrcBill() {
		return quoteSrcBill;
	}

	public String getQuoteSrcSeq() {
		return quoteSrcSeq;
	}

	public Row getRecord() {
		return record;
	}

}
