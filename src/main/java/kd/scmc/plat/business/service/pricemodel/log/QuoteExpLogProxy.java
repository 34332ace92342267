/*
 * Writes one exception-type quote log record for an organization and bill, used as a
 * try-with-resources resource: the constructor stamps the start time, and close stamps the end
 * time and then calls output. A record is written only when open is true and the cancel flag has
 * been cleared, and that flag starts as true, so setCancle(false) must be called for anything to
 * be written. The new record replaces any earlier exception log with the same organization and
 * bill.
 */
package kd.scmc.plat.business.service.pricemodel.log;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.plat.common.enums.price.LogTypeEnum;

public class QuoteExpLogProxy implements AutoCloseable {

	// 是否启用
	private boolean open;

	// 开始时间
	private Date startTime;

	// 结束时间
	private Date endTime;

	// 报价组织
	private Long quoteOrgID;

	// 报价单据
	private String quoteBill;

	// 日志结果
	private String logResult;

	// 是否取消
	private boolean isCancle = true;

	/**
	 * Stamps the start time here, so the logged span begins at construction.
	 */
	public QuoteExpLogProxy(boolean open, Long quoteOrgID, String entityType){
		this.open = open;
		this.quoteOrgID = quoteOrgID;
		this.quoteBill = entityType;

		start();
	}

	public void output(){
		if(!open || this.isCancle()) {return;}
		
		MainEntityType headType = EntityMetadataCache.getDataEntityType("plat_quotelog");
		DynamicObject quoteLog = new DynamicObject(headType);
		quoteLog.set("quoteorg", this.getQuoteOrgID());
		quoteLog.set("quotebill", this.getQuoteBill());
		quoteLog.set("logresult", this.getLogResult());
		quoteLog.set("quotestarttime", this.getStartTime());
		quoteLog.set("quoteendtime", this.getEndTime());
		quoteLog.set("logtype", LogTypeEnum.EXCEPTION.getValue());
		quoteLog.set("quoteuser", Long.valueOf(RequestContext.get().getUserId()));
		// A new transaction keeps the delete and save apart from the caller's transaction; any
		// exception inside marks only this one for rollback and is not rethrown, so a failed write
		// leaves the old log in place and the caller sees nothing.
		try (TXHandle h = TX.requiresNew(this.getClass().getName())) {
			try {
				log.info("quote Occur exception 1" + getQuoteBill());
				Thread.sleep(2000);

				// 先删除同组织、同单据的异常日志，再保存新日志
				QFilter orgFilter = new QFilter("quoteorg", "=", this.getQuoteOrgID());
				QFilter quoteBillFilter = new QFilter("quotebill", "=", this.getQuoteBill());
				QFilter logTypeFilter = new QFilter("logtype", "=", LogTypeEnum.EXCEPTION.getValue());
				DeleteServiceHelper.delete("plat_quotelog",
						new QFilter[] { orgFilter, quoteBillFilter, logTypeFilter });
				SaveServiceHelper.save(headType, new DynamicObject[] { quoteLog });
				log.info("quote Occur exception 2" + getQuoteBill());
			} catch (KDBizException kde) {
				h.markRollback();
			} catch (Exception e) {
				h.markRollback();
			}
		}
	}

	/**
	 * 获取是否启用日志
	 */
	public boolean isOpen() {
		return open;
	}

	/**
	 * The end time is set before output so that the record carries it.
	 */
	@Override
	public void close() {
		end();
		output();
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	private static final Log log = LogFactory.getLog(QuoteExpLogProxy.class);

	private final void start() {
		this.startTime = TimeServiceHelper.now();
		log.info("开始采集日志：" + this.startTime);
	}

	/**
	 * 结束时，记录结束时间
	 */
	public void end() {
		this.endTime = TimeServiceHelper.now();

		log.info("结束采集日志：" + this.endTime);
	}

	public Long getQuoteOrgID() {
		return quoteOrgID;
	}

	public Date getStartTime() {
		return startTime;
	}

	public String getQuoteBill() {
		return quoteBill;
	}

	public String getLogResult() {
		return logResult;
	}

	/**
	 * Keeps at most the first 100 characters, so a 150-character message is cut to characters 0 to
	 * 99; a null argument throws NullPointerException.
	 */
	public void setLogResult(String logResult) {
		if (logResult.length() > 100){
			this.logResult = logResult.substring(0, 100);
		}else{
			this.logResult = logResult;
		}
	}

	public boolean isCancle() {
		return isCancle;
	}

	public void setCancle(boolean cancle) {
		isCancle = cancle;
	}
}
