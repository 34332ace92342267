/*
 * Renders one price scheme's log as Markdown-style text, with sections joined by blank lines. It
 * writes a heading, the precondition and its result, then, unless the subclass cancels, the field
 * mappings, other conditions, sort order, found prices, multi-value check and termination check.
 * Subclasses supply only the fixed verdicts: the cancel flag, precondition result, multi-value
 * line and termination text. Indents of two, four or six spaces mark the nesting level, and bold
 * marks headings and results.
 */
package kd.scmc.plat.business.helper.pricemodel.builder;

import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.scmc.plat.business.helper.pricemodel.helper.MarkDownHelper;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeColl;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeInfo;
import kd.scmc.plat.common.enums.price.OperatorEnum;
import kd.scmc.plat.common.enums.price.OrderEnum;

/**
 * 报价体系-取价日志构建器(抽象)
 */
public abstract class QuoteLogBuilder {

	/**
	 * Scene type the factory selected this builder for.
	 */
	private String sceneType;

	public QuoteLogBuilder(String sceneType) {
		this.sceneType = sceneType;
	}

	/**
	 * seq is the row number shown in every heading, and resultList holds price strings that are
	 * already formatted. quoteSchemeInfo is used without a null check, so schemeID must name a
	 * scheme in quoteSchemeColl.
	 */
	public String build(QuoteSchemeColl quoteSchemeColl, String schemeID, int seq, List<String> resultList, Row row) {
		StringBuilder logSchemeText = new StringBuilder();
		QuoteSchemeInfo quoteSchemeInfo = quoteSchemeColl.getQuoteSchemes(schemeID);
		// %s takes seq, so row 3 yields the heading for row 3.
		String schemeName = String.format(ResManager.loadKDString("第%s行取价方案：", "QuoteLogBuilder_0", "scmc-plat-business"),
				seq);
		StringBuilder schemeHeading = new StringBuilder(schemeName).append(quoteSchemeInfo.getName());
		logSchemeText.append(MarkDownHelper.getFourLevel(schemeHeading));
		String preConditionDesc = quoteSchemeInfo.getQuotePreConditonDesc();

		String terminationSign = quoteSchemeInfo.getTerminationSign();
		//前置条件
		logSchemeText.append("\n\n");
		logSchemeText.append(preConditon(seq, preConditionDesc));
		logSchemeText.append("\n\n");
		logSchemeText.append(preConditonResult(seq));


		//无可用报价方案无需拼接下面
		if (!getCancel()) {
			logSchemeText.append("\n\n");

			//解析方案
			StringBuilder analysisScheme = new StringBuilder();
			analysisScheme.append(ResManager.loadKDString("解析取价方案：", "QuoteLogBuilder_5", "scmc-plat-business"));
			logSchemeText.append(MarkDownHelper.putFourSpace(MarkDownHelper.thicker(analysisScheme)));
			logSchemeText.append("\n\n");
			//字段映射
			String fieldMapping = ResManager.loadKDString("字段映射：", "QuoteLogBuilder_10", "scmc-plat-business");
			logSchemeText.append(MarkDownHelper.putFourSpace(new StringBuilder(fieldMapping)));
			//待取值单据和方案中维度一一对应
			for (int s = 0; s < quoteSchemeInfo.getQuoteDimensionsDes().size(); s++) {
				logSchemeText.append("\n\n");
				StringBuilder mappingField = new StringBuilder();
				// Each mapping line reads source dimension/operator name/scheme dimension.
				mappingField.append(quoteSchemeInfo.getQuoteSourceDimensionsDes().get(s)).append("/")
						.append(OperatorEnum.getName(quoteSchemeInfo.getOperators().get(s))).append("/")
						.append(quoteSchemeInfo.getQuoteDimensionsDes().get(s));
				logSchemeText.append(MarkDownHelper.putSixSpace(mappingField));

			}
			//其他条件
			logSchemeText.append("\n\n");
			String otherConditon = ResManager.loadKDString("其他条件：", "QuoteLogBuilder_6", "scmc-plat-business");
			logSchemeText.append(MarkDownHelper.putFourSpace(new StringBuilder(otherConditon)));
			logSchemeText.append("\n\n");
			// The not-set message is written when the filter description is null or empty;
			// otherwise the formatted filter is written.
			if (!StringUtils.isNotEmpty(quoteSchemeInfo.getQuoteSrcFilterDes())) {
				String unSetting = ResManager.loadKDString("未设置条件：", "QuoteLogBuilder_7", "scmc-plat-business");
				logSchemeText.append(MarkDownHelper.putSixSpace(new StringBuilder(unSetting)));
			} else {
				//过滤条件
				String quoteSrcFilterDes = MarkDownHelper.formatConditon(quoteSchemeInfo.getQuoteSrcFilterDes());
				logSchemeText.append(MarkDownHelper.putSixSpace(new StringBuilder(quoteSrcFilterDes)));
			}
			//价格排序
			logSchemeText.append("\n\n");
			String priceSort = ResManager.loadKDString("价格排序：", "QuoteLogBuilder_8", "scmc-plat-business");
			logSchemeText.append(MarkDownHelper.putFourSpace(new StringBuilder(priceSort)));
			// Sort descriptions and sort orders are parallel lists, and each line reads
			// field/order name.
			if (quoteSchemeInfo.getSortSignsDes().size() > 0) {
				for (int s = 0; s < quoteSchemeInfo.getSortSignsDes().size(); s++) {
					logSchemeText.append("\n\n");
					StringBuilder sortField = new StringBuilder();
					sortField.append(quoteSchemeInfo.getSortSignsDes().get(s)).append("/").append(OrderEnum.getName(quoteSchemeInfo.getSortOrders().get(s)));
					logSchemeText.append(MarkDownHelper.putSixSpace(sortField));
				}
			} else {
				logSchemeText.append("\n\n");
				String unSort = ResManager.loadKDString("未设置排序", "QuoteLogBuilder_9", "scmc-plat-business");
				logSchemeText.append(MarkDownHelper.putSixSpace(new StringBuilder(unSort)));
			}

			//取价结果
			logSchemeText.append("\n\n");

			String resultStr = ResManager.loadKDString("取价结果：", "QuoteLogBuilder_12", "scmc-plat-business");
			logSchemeText.append(MarkDownHelper.putFourSpace(MarkDownHelper.thicker(new StringBuilder(resultStr))));

			// A null or empty result list prints the bold no-match message instead of any results.
			if (null == resultList || resultList.size() == 0) {
				logSchemeText.append("\n\n");
				logSchemeText.append(MarkDownHelper.putSixSpace(MarkDownHelper.thicker(new StringBuilder(ResManager.loadKDString("未找到匹配的价格", "QuoteLogProxy_1", "scmc-plat-business")))));
			} else {
				for (String result : resultList) {
					logSchemeText.append("\n\n");
					logSchemeText.append(MarkDownHelper.putSixSpace(MarkDownHelper.thicker(new StringBuilder(result))));
				}
			}


			//取价多值判断结果
			logSchemeText.append("\n\n");
			// This may be an empty string, as with the missing-price builder, which leaves only a
			// blank gap here.
			logSchemeText.append(multiValueResult());
			//方案终止判断
			logSchemeText.append("\n\n");
			String schemeTermination = String.format(ResManager.loadKDString("第%s行取价方案终止条件：", "QuoteLogBuilder_3", "scmc-plat-business"), seq);
			//取终止标识字段的显示名称
			MainEntityType quoteBillType = EntityMetadataCache.getDataEntityType(quoteSchemeInfo.getQuoteSrcType());
			Map<String, IDataEntityProperty> allFields = quoteBillType.getAllFields();
			// The sign may be a path joined by double underscores, and only its last segment is
			// looked up. For example, a__b__c resolves to field c.
			String[] subFields = terminationSign.split("__");
			String terminationSignField = subFields[subFields.length - 1];
			// Throws NullPointerException if terminationSign is null or the field is absent from
			// the entity.
			String terminationSignName = allFields.get(terminationSignField).getDisplayName().toString();
			// The termination heading and the subclass text are bolded together and indented two
			// spaces.
			logSchemeText.append(MarkDownHelper.putTwoSpace(MarkDownHelper.thicker(new StringBuilder(schemeTermination).append(getTerminationResult(terminationSignName)))).toString());
		}

		return logSchemeText.toString();
	}

	/**
	 * 是否终止
	 */
	abstract boolean getCancel();

	/**
	 * 前置条件成功/失败
	 */
	abstract boolean getPreConditonResult();

	/**
	 * 终止条件结果
	 */
	abstract String getTerminationResult(String terminationSignName);

	/**
	 * The subclass verdict is appended as true or false. Only a true result is bolded, so a false
	 * precondition appears in plain text.
	 */
	private String preConditonResult(int seq) {
		StringBuilder result = new StringBuilder();
		result.append(String.format(ResManager.loadKDString("第%s行取价方案前置条件结果：", "QuoteLogBuilder_1", "scmc-plat-business"), seq));
		boolean preConditonResult = getPreConditonResult();
		result.append(preConditonResult);
		if (preConditonResult) {
			result = MarkDownHelper.thicker(result);
		}
		return MarkDownHelper.putTwoSpace(result).toString();
	}

	/**
	 * The heading is written at a two-space indent. The precondition description follows at four
	 * spaces, or a not-set message when the description is null or empty.
	 */
	private String preConditon(int seq, String preConditionDesc) {
		StringBuilder result = new StringBuilder();
		result.append(String.format(ResManager.loadKDString("第%s行取价方案前置条件：", "QuoteLogBuilder_4", "scmc-plat-business"), seq));
		result = MarkDownHelper.putTwoSpace(result);

		result.append("\n\n");

		if (StringUtils.isNotEmpty(preConditionDesc)) {
			result.append(MarkDownHelper.putFourSpace(new StringBuilder(preConditionDesc)));
		} else {
			result.append(MarkDownHelper.putFourSpace(new StringBuilder(ResManager.loadKDString("未设置取价方案前置条件", "QuoteLogBuilder_11", "scmc-plat-business"))));
		}
		return result.toString();
	}

	/**
	 * Returns the already formatted multi-value line, which build places between the price results
	 * and the termination section.
	 */
	abstract String multiValueResult();


}
