/*
 * Turns one quote scheme record into the lists and filters that the pricing query needs.
 * generateSchemeInfo reads the mapping entry rows and splits condition rows from result rows into
 * parallel field, description and alias lists. It then parses the source and quote condition
 * strings into filters and reads the price sort rows. The strategy overload runs all of that, then
 * adds the pre-condition, the termination field and the pre-condition filters. Left aliases put
 * QuoteConst.LEFT and right aliases QuoteConst.RIGHT before the field name, with dots turned into
 * two underscores; the two merge methods build deduplicated select lists over the source-side
 * fields and their aliases.
 */
package kd.scmc.plat.business.helper.pricemodel.pojo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.scmc.plat.business.helper.pricemodel.helper.QuoteHelper;
import kd.scmc.plat.common.consts.pricemodel.QuoteConst;
import kd.scmc.plat.common.enums.price.OrderEnum;
import kd.scmc.plat.common.enums.price.QuotePatternEnum;

/**
 * 
 * Description : 报价方案 应用后的结果
 */
public class QuoteSchemeInfo {
	// 方案名称
	private String name;
	// 方案编码
	private String number;
	// 方案序号
	private int seq;
	// 方案id
	private String id;
	/**
	 * Read from the scheme's orgdivide and use fields at the end of generateSchemeInfo; both have
	 * setters for later change.
	 */
	private boolean orgDivide;
	private String use;
	// 条件字段
	private List<String> quoteDimensions = new ArrayList<>();
	// 条件字段 中文
	private List<String> quoteDimensionsDes = new ArrayList<>();
	// 别名 关联查询 左侧别名
	private List<String> quoteAlias = new ArrayList<>();
	// 报价字段
	private List<String> quoteResults = new ArrayList<>();
	// 别名 关联查询 左侧别名
	private List<String> quoteResultsAlias = new ArrayList<>();
//	流转映射来源字段名
	private List<String> quoteSourceDimensions = new ArrayList<>();
//	流转映射来源字段名 中文
	private List<String> quoteSourceDimensionsDes = new ArrayList<>();
	// 别名 关联查询 右侧别名
	private List<String> quoteSourceAlias = new ArrayList<>();
//	流转映射来源结果字段名
	private List<String> quoteSourceResult = new ArrayList<>();
	// 别名 关联查询 右侧别名
	private List<String> quoteSourceResultAlias = new ArrayList<>();
	// 获取报价表的数据的条件
	private String quoteSrcConditon;
	/**
	 * Starts as a match-all filter so conditions can be and-ed onto it; with no parsed source
	 * condition it stays match-all.
	 */
	private QFilter quoteSrcFilter = QFilter.of("1=1");
	// 获取报价表的数据的条件 中文描述
	private String quoteSrcFilterDes;
	// 固定价格条件
	private String quoteConditon;
	// 阶梯价格条件
	private String quotePreConditon;
	// 阶梯价格条件 中文描述
	private String quotePreConditonDesc;
	// 非特殊结构的条件
	private List<QFilter> quoteFilters = new ArrayList<>();
	// 特殊结构的条件
	private List<QFilter> quotePreFilters = new ArrayList<>();
	//终止标记字段
	private String terminationSign;
	// 每一个价格条件最完整的filter
	private QFilter quoteFilter = QFilter.of("1=1");
	/**
	 * Match-all start, and-ed with the strategy pre-condition only by the strategy overload of
	 * generateSchemeInfo.
	 */
	private QFilter quotePreFilter = QFilter.of("1=1");
	// 报价表的
	private String quoteSrcType;
	/**
	 * Built by QuoteHelper.getQuoteSrcCommonConst from the source entity number and this object.
	 */
	private QuoteSrcKeyInfo quoteSrcKeyInfo;
	// 报价单的视图
	private String quoteType;
	// 操作符
	private List<String> operators = new ArrayList<>();
	//排序字段
	private List<String> sortSignFields = new ArrayList<>();
	//排序字段名称
	private List<String> sortSignsDes = new ArrayList<>();
	// 别名 关联查询 右侧别名
	private List<String> sortSignAlias = new ArrayList<>();
	// 排序
	private List<String> sortOrders = new ArrayList<>();
	//返回模式方案 价格 或者 报价单
	private String returnPattern;

	/**
	 * 生成报价方案的信息
	 * 
	 * @param quoteScheme
	 * @param seq
	 */
	public QuoteSchemeInfo generateSchemeInfo(DynamicObject quoteScheme, int seq) {
		// Uses the same key form as QuoteSchemeColl's map, so lookups there by this id find this
		// info.
		id = QuoteHelper.generateSchemeKey(quoteScheme.getPkValue(), seq);
		this.seq = seq;
		// 映射关系
		DynamicObjectCollection mappingEntry = quoteScheme.getDynamicObjectCollection("entryentity");
		// Each row lands in one of two groups, and every list in a group gains exactly one element
		// per row, so equal indexes across the condition lists and operators describe the same
		// row; the result lists line up the same way. Lists are only appended to, so calling this
		// twice on one instance adds every row again.
		for (DynamicObject mappingInfo : mappingEntry) {
			String pattern = mappingInfo.getString("quotepattern");
			String quoteSign = mappingInfo.getString("quotesign");
			String sourceSign = mappingInfo.getString("sourcesign");
			String matchFlag = mappingInfo.getString("matchflag");
			String quoteSignDes = mappingInfo.getString("quotesignname");
			String sourceSignDes = mappingInfo.getString("sourcesignname");
			// Any pattern other than CONDITION, null included, is handled as a result mapping.
			if (QuotePatternEnum.CONDITION.getValue().equals(pattern)) {
				this.quoteDimensions.add(quoteSign);
				this.quoteDimensionsDes.add(quoteSignDes);
				// Condition fields get a LEFT alias on the quote side and a RIGHT alias on the
				// source side, e.g. a quotesign of customer.id becomes LEFT + customer__id.
				this.quoteAlias.add(new StringBuffer(QuoteConst.LEFT).append(new StringBuffer(quoteSign.replaceAll("\\.", "__"))).toString());
				this.quoteSourceDimensions.add(sourceSign);
				this.quoteSourceDimensionsDes.add(sourceSignDes);
				this.quoteSourceAlias.add(new StringBuffer(QuoteConst.RIGHT).append(new StringBuffer(sourceSign.replaceAll("\\.", "__"))).toString());
				this.operators.add(matchFlag);
			} else {
				this.quoteResults.add(quoteSign);
				this.quoteResultsAlias.add(new StringBuffer(QuoteConst.LEFT).append(new StringBuffer(quoteSign.replaceAll("\\.", "__"))).toString());
				this.quoteSourceResult.add(sourceSign);
				this.quoteSourceResultAlias.add(new StringBuffer(QuoteConst.RIGHT).append(new StringBuffer(sourceSign.replaceAll("\\.", "__"))).toString());
			}
		}
		// Both entity references are read without a null check, so the scheme must have them set;
		// quoteType is needed later by the strategy overload.
		quoteSrcType = quoteScheme.getDynamicObject("pricesourceentity").getString("number");
		quoteType = quoteScheme.getDynamicObject("quoteentity").getString("number");
		quoteSrcConditon = quoteScheme.getString("quotesourceconditon");
		quoteConditon = quoteScheme.getString("quoteconditon");
		// 单据编号和seq处理
		quoteSrcKeyInfo = QuoteHelper.getQuoteSrcCommonConst(quoteSrcType, this);
		// A null builder leaves quoteSrcFilter match-all and quoteSrcFilterDes null.
		FilterBuilder quoteSrcBuilder = QuoteHelper.convertStringToQFilter(quoteSrcConditon, quoteSrcType);
		if (quoteSrcBuilder != null) {
			quoteSrcFilter.and(quoteSrcBuilder.getQFilter());
			quoteSrcFilterDes = quoteSrcBuilder.getFilterStringDesc();
		}
		// On success quoteFilters is replaced by the builder's filter list, which QuoteSchemeColl
		// walks for top-level condition fields.
		FilterBuilder quoteBuilder = QuoteHelper.convertStringToQFilter(quoteConditon, quoteType);
		if (quoteBuilder != null) {
			quoteFilter.and(quoteBuilder.getQFilter());
			quoteFilters = quoteBuilder.getQFilters();
		}
		// 价格排序
		DynamicObjectCollection sortEntry = quoteScheme.getDynamicObjectCollection("pricesortentity");
		// Rows with an empty sort field are skipped, which keeps the four sort lists
		// index-aligned.
		for (DynamicObject sortInfo : sortEntry) {
			if (StringUtils.isNotEmpty(sortInfo.getString("sortsign"))) {
				this.sortSignFields.add(sortInfo.getString("sortsign"));
				this.sortSignsDes.add(sortInfo.getString("sortsignname"));
				// OrderEnum.getProptery maps the stored order value to the form kept in
				// sortOrders.
				this.sortOrders.add(OrderEnum.getProptery(sortInfo.getString("order")));
				this.sortSignAlias.add(new StringBuffer(QuoteConst.RIGHT).append(new StringBuffer(sortInfo.getString("sortsign").replaceAll("\\.", "__"))).toString());
			}
		}
		name = quoteScheme.getString("name");
		number = quoteScheme.getString("number");
		returnPattern = quoteScheme.getString("returnpattern");
		orgDivide = quoteScheme.getBoolean("orgdivide");
		use = quoteScheme.getString("use");
		return this;
	}

	/**
	 * 生成报价方案的信息
	 * 
	 * @param quoteScheme
	 * @param quoteStrategySeqInfo
	 */
	public QuoteSchemeInfo generateSchemeInfo(DynamicObject quoteScheme, QuoteStrategySeqInfo quoteStrategySeqInfo) {
		// Must run first because it sets quoteType, which the pre-condition parser below needs.
		generateSchemeInfo(quoteScheme, quoteStrategySeqInfo.getSeq());
		this.quotePreConditon = quoteStrategySeqInfo.getPreCondition();
		this.quotePreConditonDesc = quoteStrategySeqInfo.getPreConditionDesc();
		// An empty termination field gives an empty string, never null; a set one becomes a RIGHT
		// alias.
		if(StringUtils.isNotEmpty(quoteStrategySeqInfo.getTerminationSign())){
			this.terminationSign = new StringBuffer(QuoteConst.RIGHT).append(new StringBuffer(quoteStrategySeqInfo.getTerminationSign().replaceAll("\\.", "__"))).toString();
		}else{
			this.terminationSign = "";
		}
		this.seq = quoteStrategySeqInfo.getSeq();
		// Parses the pre-condition with the full-string parser; a null result leaves
		// quotePreFilter match-all and quotePreFilters empty.
		FilterBuilder quotePreBuilder = QuoteHelper.convertFullStringToQFilter(quotePreConditon, this.quoteType);
		if (quotePreBuilder != null) {
			quotePreFilter.and(quotePreBuilder.getQFilter());
			quotePreFilters = quotePreBuilder.getQFilters();
		}
		return this;
	}

	/**
	 * 报价字段合并
	 * 
	 * @return
	 */
	public List<String> mergeQuoteSourceFields() {
		// Source fields in the order condition fields, result fields, then sort fields, each kept
		// once; e.g. dimensions [a], results [b, a] and sort [c] give [a, b, c].
		List<String> allSourceSelecties = new ArrayList<>();
		// 固定条件
		this.getQuoteSourceDimensions().forEach(
				q -> {
					if (!allSourceSelecties.contains(q))
						allSourceSelecties.add(q);
				}
		);
		this.getQuoteSourceResult().forEach(
				q -> {
					if (!allSourceSelecties.contains(q))
						allSourceSelecties.add(q);
				}
		);
		this.getSortSignFields().forEach(
				q -> {
					if (!allSourceSelecties.contains(q))
						allSourceSelecties.add(q);
				}
		);
		return allSourceSelecties;
	}

	/**
	 * 别名 合并
	 * 
	 * @return
	 */
	public List<String> mergeQuoteSourceAlias() {
		// Same order and deduplication as mergeQuoteSourceFields, applied to the RIGHT aliases.
		List<String> allAliasSelecties = new ArrayList<>();
		// 固定条件
		this.getQuoteSourceAlias().forEach(
				q -> {
					if (!allAliasSelecties.contains(q))
						allAliasSelecties.add(q);
				}
		);
		this.getQuoteSourceResultAlias().forEach(
				q -> {
					if (!allAliasSelecties.contains(q))
						allAliasSelecties.add(q);
				}
		);
		this.getSortSignAlias().forEach(
				q -> {
					if (!allAliasSelecties.contains(q))
						allAliasSelecties.add(q);
				}
		);
		return allAliasSelecties;
	}

	public String getQuoteSrcConditon() {
		return quoteSrcConditon;
	}

	public String getQuoteConditon() {
		return quoteConditon;
	}

	public String getQuotePreConditon() {
		return quotePreConditon;
	}

	public String getQuoteSrcType() {
		return quoteSrcType;
	}

	public String getQuoteType() {
		return quoteType;
	}

	public List<String> getQuoteDimensions() {
		return quoteDimensions;
	}

	public List<String> getQuoteSourceDimensions() {
		return quoteSourceDimensions;
	}

	public List<String> getQuoteSourceResult() {
		return quoteSourceResult;
	}

	public List<String> getQuoteAlias() {
		return quoteAlias;
	}

	public List<String> getQuoteResults() {
		return quoteResults;
	}

	public List<String> getQuoteResultsAlias() {
		return quoteResultsAlias;
	}

	public List<String> getQuoteSourceAlias() {
		return quoteSourceAlias;
	}

	public List<String> getQuoteSourceResultAlias() {
		return quoteSourceResultAlias;
	}

	public List<String> getOperators() {
		return operators;
	}

	public List<QFilter> getQuoteFilters() {
		return quoteFilters;
	}

	public List<QFilter> getQuotePreFilters() {
		return quotePreFilters;
	}

	public QFilter getQuoteFilter() {
		return quoteFilter;
	}

	public QFilter getQuotePreFilter() {
		return quotePreFilter;
	}

	public QFilter getQuoteSrcFilter() {
		return quoteSrcFilter;
	}

	public List<String> getSortSignFields() {
		return sortSignFields;
	}

	public List<String> getSortOrders() {
		return sortOrders;
	}

	public String getTerminationSign() {
		return terminationSign;
	}

	public List<String> getSortSignAlias() {
		return sortSignAlias;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getId() {
		return id;
	}

	public int getSeq() {
		return seq;
	}

	public QuoteSrcKeyInfo getQuoteSrcKeyInfo() {
		return quoteSrcKeyInfo;
	}

	public String getQuoteSrcFilterDes() {
		return quoteSrcFilterDes;
	}

	public List<String> getSortSignsDes() {
		return sortSignsDes;
	}

	public List<String> getQuoteDimensionsDes() {
		return quoteDimensionsDes;
	}

	public List<String> getQuoteSourceDimensionsDes() {
		return quoteSourceDimensionsDes;
	}

	public String getReturnPattern() {
		return returnPattern;
	}

	public String getQuotePreConditonDesc() {
		return quotePreConditonDesc;
	}

	/**
	 * Replaces the whole filter, including the match-all start and any source condition built from
	 * the scheme.
	 */
	public void setQuoteSrcFilter(QFilter quoteSrcFilter) {
		this.quoteSrcFilter = quoteSrcFilter;
	}

	public boolean isOrgDivide() {
		return orgDivide;
	}

	public void setOrgDivide(boolean orgDivide) {
		this.orgDivide = orgDivide;
	}

	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
	}

}
