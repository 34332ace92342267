/*
 * Collects per-row quote diagnostics while a quote run executes and hands them to QuoteLogRunnable
 * to be written after close. Each input row is identified by the key QuoteHelper.generateRowKey
 * builds from qccInfo. Four scheme maps track, for each key, which scheme IDs were missing, missed
 * a price, hit once or hit several times; further fields keep the hit rows, the unmatched rows and
 * per-scheme match descriptions. Every recording method does nothing when open is false. The
 * constructor stamps the start time; close stamps the end time and, unless cancelled, submits the
 * runnable, which reads these fields through the getters.
 */
package kd.scmc.plat.business.service.pricemodel.log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.scmc.plat.business.helper.pricemodel.helper.QuoteHelper;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteKeyInfo;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteRowInfo;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeColl;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeInfo;

public class QuoteLogProxy implements AutoCloseable {

	// 是否启用
	private boolean open;

	// 开始时间
	private Date startTime;

	// 报价组织
	private Long quoteOrgID;

	// 结束时间
	private Date endTime;

	// 报价单据
	private String quoteBill;

	// 报价参数键获取方式
	private QuoteKeyInfo qccInfo;

	// 报价方案集合
	private QuoteSchemeColl quoteSchemeColl;

	// 行记录 <- 缺失的方案ID
	private Map<String, List<String>> missSchemeCache = new HashMap<>();
	// 行记录 <- 未命中的方案ID
	private Map<String, List<String>> missPriceCache = new HashMap<>();
	// 行记录 <- 命中的方案ID
	private Map<String, List<String>> shootPriceCache = new HashMap<>();
	// 行记录 <- 命中多次的方案ID
	private Map<String, List<String>> multiPriceCache = new HashMap<>();
	// 命中的原始行记录
	private List<QuoteRowInfo> shootSourceCache = new ArrayList<>();
	// 方案ID <- (行记录 <- 匹配到的价格描述)
	private Map<String, Map<String,List<String>>> matchAllPriceCache = new HashMap<>();
	// 未命中的原始报价记录
	private QuoteRowInfo missedRecDataSet;
	// 是否取消
	private boolean isCancle;

	private boolean isAuto = false;

	public QuoteLogProxy(boolean open, Long quoteOrgID,String entityType, QuoteKeyInfo qccInfo, QuoteSchemeColl quoteSchemeColl) {
		this.open = open;
		this.qccInfo = qccInfo;
		this.quoteSchemeColl = quoteSchemeColl;
		this.quoteOrgID = quoteOrgID;
		this.quoteBill = entityType;
		start();
	}

	/**
	 * Each call appends one more QuoteRowInfo, so the list grows with every hit batch.
	 */
	public void addShootSourceCache(DataSet shootDataSet) {
		if(open) {
			getShootSourceCache().add(new QuoteRowInfo(shootDataSet));
		}
	}

	/**
	 * Iterates and then closes a copy rather than the passed DataSet; rows sharing a key collect
	 * several descriptions, and a second call for the same scheme ID replaces the earlier map.
	 */
	public void addMatchAllPriceCache(String schemeID,DataSet matchDataSet) {
		if(open) {
			try (DataSet quoteDataSetCopy = matchDataSet.copy()) {
				Map<String, List<String>> row2Result = new HashMap<>();
				QuoteSchemeInfo schemeInfo = quoteSchemeColl.getQuoteSchemes(schemeID);
				TreeMap<String, String> nameMapping = new TreeMap<>();
				String sourceBillTypeName = QuoteHelper.getResultNameMapping(schemeInfo.getQuoteSrcType(),
						schemeInfo.getQuoteSourceResultAlias(), nameMapping);
				for (Row row : quoteDataSetCopy) {
					String key = QuoteHelper.generateRowKey(this.qccInfo, row);
					String multiResultDes = getMultiResultDes(nameMapping, row, sourceBillTypeName);
					List<String> results = row2Result.computeIfAbsent(key, k->new ArrayList<>());
					results.add(multiResultDes);
				}
				getMatchAllPriceCache().put(schemeID, row2Result);
			}
		}
	}

	/**
	 * These calls form a sequence: missSchemeCache first records the scheme for each row,
	 * missPriceCache moves it from missing-scheme to missed-price, and shootPriceCache or
	 * multiPriceSchemeCache then move it from missed-price to hit or multi-hit.
	 */
	public void missSchemeCache(DataSet quoteDataSet, String schemeID, QuoteKeyInfo qccInfo) {
		handleSingleCache(quoteDataSet, schemeID, qccInfo, missSchemeCache);
	}
	
	public void multiPriceSchemeCache(DataSet quoteDataSet, String schemeID, QuoteKeyInfo qccInfo) {
		handleDoubleCache(quoteDataSet, schemeID, qccInfo, multiPriceCache, missPriceCache);
	}

	public void missPriceCache(DataSet quoteDataSet, String schemeID, QuoteKeyInfo qccInfo) {
		handleDoubleCache(quoteDataSet, schemeID, qccInfo, missPriceCache, missSchemeCache);
	}

	public void shootPriceCache(DataSet quoteDataSet, String schemeID, QuoteKeyInfo qccInfo) {
		handleDoubleCache(quoteDataSet, schemeID, qccInfo, shootPriceCache, missPriceCache);
	}

	/**
	 * The first map receives the scheme ID and the second loses it. The second map must already
	 * hold the row key from an earlier step, or get returns null
	 * and remove throws NullPointerException. For key K with missSchemeCache {K:[S1,S2]},
	 * missPriceCache with "S1" leaves missSchemeCache {K:[S2]} and missPriceCache {K:[S1]}; remove
	 * drops only the first equal ID.
	 */
	private void handleDoubleCache(DataSet quoteDataSet, String schemeID, QuoteKeyInfo qccInfo,
			Map<String, List<String>> targetCache, Map<String, List<String>> sourceCache) {
		if (open) {
			try (DataSet quoteDataSetCopy = quoteDataSet.copy()) {
				for (Row row : quoteDataSetCopy) {
					String key = QuoteHelper.generateRowKey(qccInfo, row);

					List<String> schemeIDs = targetCache.computeIfAbsent(key, k -> new ArrayList<>());
					schemeIDs.add(schemeID);

					List<String> sourceSchemeIDs = sourceCache.get(key);
					sourceSchemeIDs.remove(schemeID);

				}
			}
		}
	}

	/**
	 * Adds without checking for duplicates, so recording the same scheme twice for a row lists it
	 * twice.
	 */
	private void handleSingleCache(DataSet quoteDataSet, String schemeID, QuoteKeyInfo qccInfo,
			Map<String, List<String>> missSchemeCache) {
		if (open) {
			try (DataSet quoteDataSetCopy = quoteDataSet.copy()) {
				for (Row row : quoteDataSetCopy) {
					String key = QuoteHelper.generateRowKey(qccInfo, row);
					List<String> schemeIDs = missSchemeCache.computeIfAbsent(key, k -> new ArrayList<>());
					schemeIDs.add(schemeID);
				}
			}
		}
	}

	/**
	 * Returns at once while the log is written on a pool thread that holds this proxy and reads
	 * its caches.
	 */
	public void output() {
		if (!open || this.isCancle()) {
			return;
		}
		QuoteLogRunnable logRunnable = new QuoteLogRunnable(this);
		ThreadPools.executeOnce(QuoteLogProxy.class.getName(), logRunnable);
	}

	/**
	 * 获取是否启用日志
	 */
	public boolean isOpen() {
		return open;
	}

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

	private static final Log log = LogFactory.getLog(QuoteLogProxy.class);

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

	public List<QuoteRowInfo> getShootSourceCache() {
		return shootSourceCache;
	}

	public QuoteRowInfo getMissedRecDataSet() {
		return missedRecDataSet;
	}

	/**
	 * Each call replaces the previous value; the call is ignored when logging is closed.
	 */
	public void setMissedRecDataSet(DataSet missedRecDataSet) {
		if (open) {
			this.missedRecDataSet = new QuoteRowInfo(missedRecDataSet);
		}
	}

	public boolean isCancle() {
		return isCancle;
	}

	public void setCancle(boolean cancle) {
		isCancle = cancle;
	}

	public Map<String, Map<String, List<String>>> getMatchAllPriceCache() {
		return matchAllPriceCache;
	}

	/**
	 * Builds one slash-joined description made of the source type, the bill number, a localized
	 * row label and name:value parts; an empty bill number or sequence is left out, and so are
	 * keys containing bd_taxrate and null values. The TreeMap puts the name:value parts in key
	 * order. Values go through doubleValue, then BigDecimal.valueOf and stripTrailingZeros, so
	 * 12.50 prints as 12.5 and 100.0 as 100; a non-numeric column value throws ClassCastException.
	 */
	private String getMultiResultDes(TreeMap<String, String> nameMapping, Row row, String sourceBillTypeName) {
		List<String> quoteResultDescrip = new ArrayList<>(nameMapping.size());
		String sourceBillNo = row.getString("quotesrcno");
		String seq = row.getString("quotesrcseq");
		quoteResultDescrip.add(sourceBillTypeName);
		if (StringUtils.isNotEmpty(sourceBillNo)) {
			quoteResultDescrip.add(sourceBillNo);
		}
		if (StringUtils.isNotEmpty(seq)) {
			String seqStr = String.format(ResManager.loadKDString("第%s行", "QuoteLogProxy_3", "scmc-plat-business", new Object[0]), seq);
			quoteResultDescrip.add(seqStr);
		}
		nameMapping.forEach((k, v) -> {
			Number value = null;
			// 税率字段和空值不输出
			if (!k.contains("bd_taxrate") && row.get(k) != null) {
				value = (Number) row.get(k);
				// 用 BigDecimal 保持精度
				if (value == null) {
					quoteResultDescrip.add(new StringBuilder(nameMapping.get(k)).append(":").toString());
				} else {
					BigDecimal rs = BigDecimal.valueOf(value.doubleValue());
					quoteResultDescrip.add(
							new StringBuilder(nameMapping.get(k)).append(":").append(rs.stripTrailingZeros().toPlainString()).toString());
				}
			}
		});
		return String.join("/", quoteResultDescrip);
	}

	public QuoteKeyInfo getQccInfo() {
		return qccInfo;
	}

	public QuoteSchemeColl getQuoteSchemeColl() {
		return quoteSchemeColl;
	}

	public Map<String, List<String>> getMissSchemeCache() {
		return missSchemeCache;
	}

	public Map<String, List<String>> getMissPriceCache() {
		return missPriceCache;
	}

	public Map<String, List<String>> getShootPriceCache() {
		return shootPriceCache;
	}

	public Map<String, List<String>> getMultiPriceCache() {
		return multiPriceCache;
	}

	public void setAuto(boolean auto) {
		isAuto = auto;
	}

	public boolean isAuto() {
		return isAuto;
	}
}
