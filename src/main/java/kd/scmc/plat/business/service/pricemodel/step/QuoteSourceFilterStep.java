/*
 * Loads the price-source rows that a quote policy takes prices from, and stores them on the policy
 * parameter for later steps. The scheme's source fields are paired with their aliases and extended
 * with bill number and entry sequence columns. They are then queried from the source entity under
 * the scheme's source filter and a limit filter built from the quote data. The limit filter
 * restricts each equality-compared organization, bill number or material dimension to the distinct
 * values present in the quote data set.
 */
package kd.scmc.plat.business.service.pricemodel.step;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuotePolicyParam;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeInfo;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSrcKeyInfo;
import kd.scmc.plat.business.service.pricemodel.log.QuoteLogProxy;
import kd.scmc.plat.common.enums.price.OperatorEnum;

public class QuoteSourceFilterStep extends QuoteStep{

	private static final Log logger = LogFactory.getLog(QuoteSourceFilterStep.class);

	@Override
	public void excute(QuotePolicyParam quotePolicyParam, QuoteSchemeInfo quoteSchemeInfo, QuoteLogProxy logProxy) {

		List<String> allSourceSelecties = quoteSchemeInfo.mergeQuoteSourceFields();
		List<String> allAliasSelecties = quoteSchemeInfo.mergeQuoteSourceAlias();

		// Fields and aliases are joined by index, so the alias list must be at least as long as
		// the field list; a field "a.number" with alias "x" becomes the select item "a.number x".
		for (int i = 0; i < allSourceSelecties.size(); i++) {
			allSourceSelecties.set(i,
					new StringBuffer(allSourceSelecties.get(i)).append(new StringBuffer(" "))
							.append(new StringBuffer(allAliasSelecties.get(i))).toString());
		}

		QuoteSrcKeyInfo quoteSrcKeyInfo = quoteSchemeInfo.getQuoteSrcKeyInfo();

		List<String> allSrcSelecties = new ArrayList<String>();
		// Bill number and entry sequence are selected only when the key info names them; otherwise
		// addNullField adds them as null columns below, so downstream steps always see quotesrcno and
		// quotesrcseq.
		if (StringUtils.isNotEmpty(quoteSrcKeyInfo.getBILLNO()))
			allSrcSelecties.add(
					new StringBuilder(quoteSrcKeyInfo.getBILLNO()).append(" ").append("quotesrcno")
							.toString());
		if (StringUtils.isNotEmpty(quoteSrcKeyInfo.getBILLENTRY_SEQ()))
			allSrcSelecties.add(new StringBuilder(quoteSrcKeyInfo.getBILLENTRY_SEQ()).append(" ").append("quotesrcseq")
							.toString());
		allSourceSelecties.addAll(allSrcSelecties);

		DataSet quoteSrcDataSet = null;
		try {
			if (quoteSchemeInfo.getQuoteSrcFilter() != null && logger.isInfoEnabled())
				logger.info(new StringBuilder("quotesrcfilter=======").append(quoteSchemeInfo.getQuoteSrcFilter())
						.toString());

			QFilter qConditionFilter = getLimitFilter(quotePolicyParam, quoteSchemeInfo);

			if (logger.isInfoEnabled())
				logger.info(new StringBuilder("quotesrclimitfilter=======").append(qConditionFilter).toString());

			// The query runs in its own new transaction, and the try closes the offline data set,
			// so only the copy taken from it leaves this block.
			try (TXHandle h = TX.requiresNew(this.getClass().getName())) {
				try (DataSet offlineDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
						quoteSchemeInfo.getQuoteSrcType(), String.join(",", allSourceSelecties),
						new QFilter[] { qConditionFilter, quoteSchemeInfo.getQuoteSrcFilter() }, null)) {
					quoteSrcDataSet = offlineDataSet.copy();
				} catch (Exception ex) {
					h.markRollback();
					throw ex;
				} finally {
					h.commit();
				}
			}
			// Every row gets a constant quotesrcbill column holding the source entity type, quoted
			// so it is read as a string literal.
			quoteSrcDataSet = quoteSrcDataSet
					.addField(new StringBuilder("'").append(quoteSchemeInfo.getQuoteSrcType()).append("'").toString(),
							"quotesrcbill");

			if (StringUtils.isEmpty(quoteSrcKeyInfo.getBILLNO()))
				quoteSrcDataSet = quoteSrcDataSet.addNullField("quotesrcno");
			if (StringUtils.isEmpty(quoteSrcKeyInfo.getBILLENTRY_SEQ()))
				quoteSrcDataSet = quoteSrcDataSet.addNullField("quotesrcseq");

		} catch (Throwable th) {
			String msg = null;
			// A null data set means the query or the copy failed, which is reported with the
			// scheme name as a likely field type mismatch or changed source metadata; later
			// failures close the data set first and report a generic error.
			if (quoteSrcDataSet == null) {
				msg = ResManager.loadKDString("取价失败：查询取价来源单据时出现异常，取价方案[%1$s]的字段映射分录的价格来源字段和取价单据字段可能存在字段类型不匹配或价格来源单据的元数据字段可能发生了变更。",
						"QuoteSourceFilterStep_1", "scmc-plat-business");
				msg = String.format(msg, quoteSchemeInfo.getName());
				throw new KDBizException(msg);
			}
			try {
				quoteSrcDataSet.close();
			} catch (Throwable t) {
				th.addSuppressed(t);
			}
			msg = ResManager.loadKDString("取价失败：查询取价来源单据时出现异常。", "QuoteSourceFilterStep_2", "scmc-plat-business");
			throw new KDBizException(msg);
		}

		quotePolicyParam.setQuoteSourceDataSet(quoteSrcDataSet);
	}

	/**
	 * 默认方案：组织，单据编号和物料；
	 */
	protected List<String> getLimitFields() {
		// Subclasses can override this list; each entry is matched as a substring of a quote
		// alias, not as a whole name.
		return Arrays.asList("org", "billno", "material");
	}

	/**
	 * 根据报价来源选择的字段，对报价字段中等于报价来源集合的字段，封装过滤条件
	 */
	private QFilter getLimitFilter(QuotePolicyParam quotePolicyParam, QuoteSchemeInfo quoteSchemeInfo) {
		List<String> limitFields = getLimitFields();
		List<String> valueFields = new ArrayList<String>(quoteSchemeInfo.getOperators().size());
		List<String> conditonFields = new ArrayList<String>(quoteSchemeInfo.getOperators().size());

		// Operators, quote aliases and source dimensions are read at the same index, so the three
		// lists must line up, and only equality operators yield a condition; because matching uses
		// contains, one alias can match several limit fields and is then added once per match.
		for (int i = 0; i < quoteSchemeInfo.getOperators().size(); i++) {
			String operator = quoteSchemeInfo.getOperators().get(i);

			if (OperatorEnum.EQUALS.getValue().equals(operator)) {
				// getQuoteSourceDimensions是基本字段，
				// getQuoteAlias是价格来源的字段，条件的字段需要跟着取价来源字段走，取价来源字段是id、number，，那么条件的字段范围来源于报价字段也应该是id或number才正确
				// 注意，有的时候，价格来源获取字段里面选择的是name，则无法再转换成number了，因为已经是基本字段，因此此处需要做一个限定条件，来源为id或number
				for (String limitField : limitFields) {
					if (quoteSchemeInfo.getQuoteAlias().get(i).contains(limitField)) {
						valueFields.add(quoteSchemeInfo.getQuoteAlias().get(i));
						conditonFields.add(quoteSchemeInfo.getQuoteSourceDimensions().get(i));
					}
				}
			}
		}

		List<Set<Object>> valuesSet = new ArrayList<Set<Object>>(valueFields.size());
		valueFields.forEach(v -> valuesSet.add(new HashSet<Object>()));
		// Iterating a copy leaves the quote data set readable for later steps; each value field
		// has its own set, so duplicate values collapse and a null value is kept as one entry.
		try (DataSet conditionSet = quotePolicyParam.getQuoteDataSet().copy()) {
			for (Row conditonRow : conditionSet) {
				for (int i = 0; i < valueFields.size(); i++) {
					Object value = conditonRow.get(valueFields.get(i));
					valuesSet.get(i).add(value);
				}
			}
		}

		// Starting from 1=1 gives the conditions a filter to be and-ed onto, and leaves an
		// unrestricted filter when none apply.
		QFilter qConditionFilter = QFilter.of("1=1");
		for (int i = 0; i < conditonFields.size(); i++) {
			// A field with more than 500 distinct values adds no condition, so with 600 distinct
			// materials any material matches; an empty quote data set gives empty sets, which
			// still pass this check.
			if (valuesSet.get(i).size() <= 500)// 报价单数据很多是不利于查询的
				qConditionFilter.and(new QFilter(conditonFields.get(i), "in", valuesSet.get(i)));
		}

		return qConditionFilter;
	}
}
