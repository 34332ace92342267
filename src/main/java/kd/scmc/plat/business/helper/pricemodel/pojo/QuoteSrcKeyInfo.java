/*
 * Holds the key field names of a quote source entity: bill number, entry id and entry sequence,
 * with defaults for an entry named billentry.
 */
package kd.scmc.plat.business.helper.pricemodel.pojo;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 
 * Description : 报价表关键键合集
 */
public class QuoteSrcKeyInfo {
	// 固定sign

	private String BILLNO = "billno";
	// 单据体id
	private String BILLENTRY_ID = "billentry.id";
	// 单据体sign
	private String BILLENTRY_SEQ = "billentry.seq";

	/**
	 * Number of entries in the source entity; the entry sequence and entry name are returned only
	 * when this is exactly one.
	 */
	private int entryCount = 0;
	private String entryName = "billentry";

	public void setBILLENTRY_ID(String BILLENTRY_ID) {
		this.BILLENTRY_ID = BILLENTRY_ID;
	}

	public String getBILLENTRY_ID() {
		return this.BILLENTRY_ID;
	}

	public void setBILLENTRY_SEQ(String BILLENTRY_SEQ) {
		this.BILLENTRY_SEQ = BILLENTRY_SEQ;
	}

	public void setBILLNO(String BILLNO) {
		this.BILLNO = BILLNO;
	}

	public int getEntryCount() {
		return entryCount;
	}

	public void setEntryCount(int entryCount) {
		this.entryCount = entryCount;
	}

	public void setEntryName(String entryName) {
		this.entryName = entryName;
	}

	public String getBILLENTRY_SEQ() {
		// Returns the entry sequence only for a single-entry source with a non-empty bill number;
		// e.g. entryCount 2, or entryCount 1 with an empty BILLNO, gives null.
		if(entryCount==0||entryCount>1){
			return null;
		}else{
			if(StringUtils.isNotEmpty(this.BILLNO))
				return this.BILLENTRY_SEQ;
			else
				return null;
		}
	}

	public String getEntryName() {
		// Follows the same rule as getBILLENTRY_SEQ.
		if(entryCount==0||entryCount>1){
			return null;
		}else{
			if(StringUtils.isNotEmpty(this.BILLNO))
				return this.entryName;
			else
				return null;
		}
	}
	
	public String getBILLNO() {
		return this.BILLNO;
	}

}
