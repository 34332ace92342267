/*
 * Supports the price-fetch flow. It loads an organization's audited, enabled quote strategy and
 * keeps the matching schemes that are themselves audited and enabled, in strategy order, inside a
 * QuoteSchemeColl. It then turns bills, maps or ids into DataSets over the merged dimension fields
 * and works out which single entry the dimension and result fields use. It also splits keys into
 * header and entry lists plus termination result fields, and builds string keys for joining rows.
 * Stored condition JSON is parsed into filter objects, and configuration errors raise
 * KDBizException with localized messages.
 */
package kd.scmc.plat.business.helper.pricemodel.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteKeyInfo;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeColl;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeInfo;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSrcKeyInfo;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteStrategySeqInfo;
import kd.scmc.plat.common.consts.pricemodel.QuoteSchemeConst;
import kd.scmc.plat.common.consts.pricemodel.QuoteSchemeEntryConst;
import kd.scmc.plat.common.consts.pricemodel.QuoteSchemeSortEntryConst;
import kd.scmc.plat.common.consts.pricemodel.QuoteStrategyEntryConst;
import kd.scmc.plat.common.enums.EnableStatusEnum;
import kd.scmc.plat.common.enums.StatusEnum;

/**
 * 取价处理过程中的辅助方法
 */

public class QuoteHelper
{
	private static final Log LOGGER = LogFactory.getLog(QuoteHelper.class);
	/**
	 * Map keys under which getHeaderAndEntryKeys and getHeaderAndEntryKeysWithFlag return the
	 * header keys, the entry keys and the termination result fields.
	 */
	private static final String HEADER = "header";
	private static final String ENTRY = "entry";
	private static final String RESULT = "result";
	
	// 获取取价组织下某类单据的有效取价方案
	public static QuoteSchemeColl fetchQuoteSchemeFromST(Long orgID, String type)
	{
		// Three failures throw KDBizException: no strategy for the org, no strategy row whose
		// scheme targets this bill type, or no matched scheme that is both audited and enabled.
		QuoteSchemeColl quoteSchemeColl = new QuoteSchemeColl();
		
		// The three filters are passed as an array and all must hold, so only an audited, enabled
		// strategy created by this org is loaded.
		QFilter statusFilter = new QFilter("status", "=", StatusEnum.AUDIT.getValue());
		QFilter enableFilter = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());
		QFilter orgIdFilter = new QFilter("createorg", "=", orgID);
		
		String selecties = new StringBuffer("id,").append(new StringBuffer(String.join(",", QuoteStrategyEntryConst.getSelectorList()))).toString();
		
		// Returns null when no strategy matches, which leads to the else branch and its exception.
		DynamicObject quoteStrategy = BusinessDataServiceHelper.loadSingleFromCache("plat_quotestrategy", selecties, new QFilter[] { orgIdFilter, statusFilter, enableFilter });
		
		// 取价方案 ID及其他信息
		List<Object> schemePKs = new ArrayList<>();
		// Kept parallel to schemePKs: index k in both lists describes the same strategy row. The
		// sequence stored is i+1, the 1-based row position among all rows, so a match on the third
		// row gets 3 even if rows one and two were skipped.
		List<QuoteStrategySeqInfo> quoteSeqInfoList = new ArrayList<>(16);
		if (quoteStrategy != null)
		{
			quoteSchemeColl.setQuoteStratege(quoteStrategy);
			DynamicObjectCollection entrys = quoteStrategy.getDynamicObjectCollection("entryentity");
			for (int i = 0; i < entrys.size(); i++)
			{
				// The bill type is matched by equals against the primary key of the scheme's
				// quoteentity.
				DynamicObject quoteScheme = entrys.get(i).getDynamicObject("quotescheme");
				// 方案存在并且方案对应的取价单据与当前要处理的单据一致
				if (quoteScheme != null && type.equals(quoteScheme.getDynamicObject("quoteentity").getPkValue()))
				{
					// 方案ID
					schemePKs.add(quoteScheme.getPkValue());
					
					// 优先采用新的前置条件字段，为空时使用旧字段
					String preCondition = entrys.get(i).getString("preconditionjson_tag");
					// The older precondition field is used only when the newer JSON field is blank
					// and the old one is not.
					String preConditionOld = entrys.get(i).getString("qu_precondition");
					if (StringUtils.isBlank(preCondition) && StringUtils.isNotBlank(preConditionOld))
					{
						preCondition = preConditionOld;
					}
					
					// 序号、终止标记、前置条件、前置条件描述
					quoteSeqInfoList.add(
							new QuoteStrategySeqInfo(
									i+1,
									entrys.get(i).getString("terminationsign"),
									preCondition,
									entrys.get(i).getString("qu_preconditiondesc")));
				}
			}
			
			// 取价策略中并非所有的取价方案都是"启用状态"的。需要验证，找到有效的方案。
			List<DynamicObject> quoteSchemes = new ArrayList<>();
			List<QuoteStrategySeqInfo> quoteSeqInfoCheckList = new ArrayList<>();
			// This is checked after the loop, so it fires when no row of the strategy matched the
			// bill type.
			if (schemePKs.size() <= 0)
			{
				String message = ResManager.loadKDString("取价失败：取价策略中未找到取价单匹配的取价方案。", "QuoteHelper_2", "scmc-plat-business");
				throw new KDBizException(message);
			}
			
			StringBuilder props = new StringBuilder(String.join(",", QuoteSchemeConst.getSelectorList()));
			StringBuilder entryProps = new StringBuilder(String.join(",", QuoteSchemeEntryConst.getSelectorList()));
			StringBuilder sortEntryProps = new StringBuilder(String.join(",", QuoteSchemeSortEntryConst.getSelectorList()));
			// Builds one selector from the scheme header, entry and sort entry fields, joined by
			// commas.
			String selector = props.append(',').append(entryProps).append(',').append(sortEntryProps).toString();
			QFilter schemeStatusFilter = new QFilter("status", "=", StatusEnum.AUDIT.getValue());
			QFilter schemeEnableFilter = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue()); // 只能是启用的
			QFilter schemeIDFilter = new QFilter("id", "in", schemePKs);

			// The result is keyed by primary key; schemes that are not audited or not enabled are
			// simply absent.
			Map<Object, DynamicObject> schemeMap = BusinessDataServiceHelper.loadFromCache("plat_quotescheme", selector, new QFilter[] {schemeStatusFilter, schemeEnableFilter, schemeIDFilter});
			// Walks schemePKs rather than the map so that strategy order is kept and each scheme
			// stays paired with its sequence info. For PKs [A,B,C] with B disabled, this gives
			// schemes [A,C] with sequences [1,3].
			for (int s = 0; s < schemePKs.size(); s++)
			{
				 Object pk = schemePKs.get(s);
				 if (schemeMap.get(pk) != null)
				 {
					 quoteSchemes.add(schemeMap.get(pk));
					 quoteSeqInfoCheckList.add(quoteSeqInfoList.get(s));
				 }
			}
			
			for (int s = 0; s < quoteSchemes.size(); s++)
			{
				// Schemes are applied in strategy order, each with its own sequence, termination
				// sign and precondition.
				quoteSchemeColl.applyScheme(quoteSchemes.get(s), quoteSeqInfoCheckList.get(s));
			}
			
			// Checked after applyScheme runs, so it relies on what applyScheme added to the
			// collection.
			if (quoteSchemeColl.getQuoteSchemes().size() == 0)
			{
				String message = ResManager.loadKDString("取价失败：取价组织的取价策略中未找到有效的取价方案。", "QuoteHelper_1", "scmc-plat-business");
				throw new KDBizException(message);
			}
		}
		else
		{
			 String message = ResManager.loadKDString("取价失败：取价组织未维护取价策略。", "QuoteHelper_3", "scmc-plat-business");
			 throw new KDBizException(message);
		}
		
		return quoteSchemeColl;
	}
	
	// 获取取价日志使用的取价方案，组织为空时不按组织过滤
	public static Map<Object, DynamicObject> fetchQuoteScheme4QuoteLog(Long orgID)
	{
		// Only quoteentity and org are loaded, since the log needs no more.
		String selector = new StringBuilder("quoteentity").append(",").append("org").toString();
		Map<Object, DynamicObject> schemeMap;
		
		if (null != orgID)
		{
			// Filters on a single org id.
			QFilter schemeOrgFilter = new QFilter("org", "in", orgID);
			schemeMap = BusinessDataServiceHelper.loadFromCache("plat_quotescheme", selector, new QFilter[] { schemeOrgFilter });
			
		}
		else
		{
			// An always-true filter loads every scheme when no org is given.
			schemeMap = BusinessDataServiceHelper.loadFromCache("plat_quotescheme", selector, new QFilter[] { QFilter.of("1=1") });
		}
		
		return schemeMap;
	}
	
	// 将单据转换为 DataSet
	public static DataSet buildQuoteDataSet(DynamicObject[] bills, String entityType,
			QuoteSchemeColl quoteSchemeColl, QuoteKeyInfo qccInfo)
	{
		// The empty arrays serve only as type templates for toArray, which returns arrays of the
		// right size.
		String[] dimensions = new String[0];
		String[] alias = new String[0];
		
		// 合并维度字段及其别名
		dimensions = quoteSchemeColl.mergeDimension().toArray(dimensions);
		alias = quoteSchemeColl.mergeAlias().toArray(alias);
		
		return DataSetHelper.toDataSet(bills, entityType, dimensions, alias, qccInfo);
	}
	
	// 使用 Map 数组作为数据源
	public static DataSet buildQuoteDataSetByMap(List<Map<String,Object>> entryMapList, String entityType,
			QuoteSchemeColl quoteSchemeColl, QuoteKeyInfo qccInfo)
	{
		
		// A null or empty list is rejected before any DataSet is built.
		if (null == entryMapList || entryMapList.size() == 0)
		{
			String message = ResManager.loadKDString("取价失败：未向取价服务接口传递取价单据信息。", "QuoteHelper_10", "scmc-plat-business");
			throw new KDBizException(message);
		}
		
		// 合并维度字段及其别名
		List<String> dimensions = quoteSchemeColl.mergeDimension();
		List<String> alias = quoteSchemeColl.mergeAlias();
		
		return DataSetHelper.toDataSetByMap(entryMapList, entityType, dimensions, alias, qccInfo);
	}
	
	// 使用 ids 作为数据源
	public static DataSet buildQuoteDataSetByIDs(Long[] ids, QuoteSchemeColl quoteSchemeColl, String entityType, QuoteKeyInfo qccInfo)
	{
		// The id fields are appended to the dimensions and the left id fields to the aliases, so
		// both lists are walked by the same index and must end up the same length.
		List<String> dimensions = quoteSchemeColl.mergeDimension();
		List<String> alias = quoteSchemeColl.mergeAlias();
		// 除维度字段外还需要id字段 (合并到 dimensions 方便 select)
		qccInfo.getIDFIELDS().forEach(f->{dimensions.add(f);});
		qccInfo.getLEFTIDFIELDS().forEach(f->{alias.add(f);});

		// 拼接为 "字段 别名" 的形式准备查询
		for (int i = 0; i < dimensions.size(); i++)
		{
			// Each field gets its alias after a space for the select, so "billentry.qty" with
			// alias "a1" becomes "billentry.qty a1".
			dimensions.set(i, new StringBuffer(dimensions.get(i)).append(new StringBuffer(" ")).append(new StringBuffer(alias.get(i))).toString());
		}
		
		// Reads only the given bill ids, ordered by id.
		return QueryServiceHelper.queryDataSet("QuoteHelper", entityType, String.join(",", dimensions), new QFilter[] { new QFilter("id", "in", ids) }, "id");
	}
	
	public static FilterCondition convertStringToCondition(String runcondition)
	{
		// Null or empty input returns null, so callers must check for it.
		if (kd.bos.util.StringUtils.isNotEmpty(runcondition))
		{
			return SerializationUtils.fromJsonString(runcondition, FilterCondition.class);
		}

		return null;
	}
	
	/**
	 * The builder is made against the metadata of srcType, and buildFilter runs before it is
	 * returned.
	 */
	public static FilterBuilder convertStringToQFilter(String runcondition, String srcType)
	{
		if (kd.bos.util.StringUtils.isNotEmpty(runcondition))
		{
			FilterCondition condition = SerializationUtils.fromJsonString(runcondition, FilterCondition.class);
			FilterBuilder fb = new FilterBuilder(EntityMetadataCache.getDataEntityType(srcType), condition);
			fb.buildFilter();
			
			return fb;
		}
		
		return null;
	}
	
	public static FilterCondition convertFullStringToCondition(String runcondition)
	{
		if (kd.bos.util.StringUtils.isNotEmpty(runcondition))
		{
			// Unlike convertStringToCondition, the JSON here is a CRCondition that wraps the
			// FilterCondition, and the inner condition is returned.
			CRCondition crCondition = SerializationUtils.fromJsonString(runcondition, CRCondition.class);
			
			return crCondition.getFilterCondition();
		}
		
		return null;
	}
	
	public static FilterBuilder convertFullStringToQFilter(String runcondition, String srcType)
	{
		if (kd.bos.util.StringUtils.isNotEmpty(runcondition))
		{
			CRCondition crCondition = SerializationUtils.fromJsonString(runcondition, CRCondition.class);
			FilterBuilder fb = new FilterBuilder(EntityMetadataCache.getDataEntityType(srcType), crCondition.getFilterCondition());
			fb.buildFilter();
			
			return fb;
		}
		
		return null;
	}
	
	
	/**
	 * Decides whether the dimension and result fields use the bill head or one entry, and fills
	 * the key field names for that entry.
	 */
	public static QuoteKeyInfo getQuoteCommonConst(String entityType, QuoteSchemeColl quoteSchemeColl)
	{
		// 1. 取价单据表头及分录名称;
		MainEntityType headType = EntityMetadataCache.getDataEntityType(entityType);

		// Each entity of the bill is tested by name against the joined field string.
		Map<String,EntityType> entryTypeMap = headType.getAllEntities();
		
		// 2. 获取取价结果字段，拼接后判断是否包含分录；只允许单头or单分录
		List<String> dimensions = quoteSchemeColl.mergeDimension();
		List<String> results = quoteSchemeColl.mergeQuoteResult();
		dimensions.addAll(results);
		// Dimension and result fields are joined with commas so entity names can be found by
		// substring.
		String allStr = String.join(",", dimensions);
		
		// 3. 赋值
		QuoteKeyInfo qccInfo = new QuoteKeyInfo(entityType);
		List<String> entryNames = new ArrayList<>();
		entryTypeMap.forEach((k,v)->{
			// Matching looks for a leading "entry." segment of a field in the joined field string.
			if(("," + allStr).contains("," + v.getName() + "."))
			{
				// For an entity "billentry" and a field "billentry.price", the string
				// ",billentry.price" contains ",billentry.", so the entry id becomes
				// "billentry.id" and the seq "billentry.seq". The leading comma ties the name to
				// the start of a field.
				qccInfo.setBILLENTRY_ID(new StringBuilder(v.getName()).append(".").append("id").toString());
				qccInfo.setBILLENTRY_SEQ(new StringBuilder(v.getName()).append(".").append("seq").toString());
				qccInfo.setLEFT_BILLENTRY_ID(qccInfo.getEntryIDAlias());
				qccInfo.setLEFT_SEQ(qccInfo.getEntrySeqAlias());
				// 分录计数
				qccInfo.setEntryCount(qccInfo.getEntryCount() + 1);
				qccInfo.setEntryName(v.getName());
			}
			// 表头或分录名称
			entryNames.add(v.getName());
		});
		
		// 允许表头取价和单分录取价
		if (qccInfo.getEntryCount() > 1)
		{
			// Each matching entity raises the count, so fields from two entries end here;
			// head-only schemes keep a count of 0.
			String message = ResManager.loadKDString("取价失败：取价策略中的取价方案配置了超过1个取价分录，目前不支持多分录取价。", "QuoteHelper_4", "scmc-plat-business");
			throw new KDBizException(message);
		}
		
		// 表头取价标识：结果字段中有不属于分录的字段
		qccInfo.setHeadPriceField(hasHeadPriceField(results, entryNames));
		
		// 单据头是否有表别名
		qccInfo.setHasTable(StringUtils.isNotEmpty(headType.getAlias()));
		
		return qccInfo;
	}
	
	/****
	 * @param quoteSchemeColl 
	 * @param quoteBill 单据类型
	 * @param oneSchemeResultFields 当前取价方案的结果字段
	 * @return 结果字段的中文
	 ****/
	public static TreeMap<String, String> getQuoteResultAliasName(QuoteSchemeColl quoteSchemeColl, String quoteBill, List<String> oneSchemeResultFields)
	{
		// Keeps the merged result aliases that belong to the given scheme, in merged order.
		List<String> quoteResultAliasSet = quoteSchemeColl.mergeQuoteResultAlias();
		List<String> quoteResultAliasSetTo = new ArrayList<String>(quoteResultAliasSet.size());
		
		for (String quoteResultAlias : quoteResultAliasSet)
		{
			if (oneSchemeResultFields.contains(quoteResultAlias))
			{
				quoteResultAliasSetTo.add(quoteResultAlias);
			}
		}
		// A TreeMap keeps the mapping sorted by alias.
		TreeMap<String, String> nameMapping = new TreeMap<String, String>();
		// The bill display name this returns is not used here; only the filled mapping is.
		getResultNameMapping(quoteBill, quoteResultAliasSetTo, nameMapping);
		
		return nameMapping;
	}
	
	/**
	 * Fills nameMapping with display names for result aliases and returns the bill's display name.
	 * Integer and BigDecimal fields are mapped under the alias itself. A non-numeric field whose
	 * key contains "tax" and that refers to bd_taxrate base data is mapped under alias plus
	 * "bd_taxrate". Any other field adds nothing.
	 */
	public static String getResultNameMapping(String quoteBill, List<String> quoteResultAliasSet, TreeMap<String, String> nameMapping)
	{
		MainEntityType headType = EntityMetadataCache.getDataEntityType(quoteBill);
		Map<String, IDataEntityProperty> allFileds = headType.getAllFields();
		
		quoteResultAliasSet.forEach(qf -> {

			// The last "__" part is the field key, so "s1__price" looks up "price".
			String[] subFields = qf.split("__");
			String priceField = subFields[subFields.length - 1];

			IDataEntityProperty property = allFileds.get(priceField);
			if (property != null)
			{
				Class<?> propertyType = allFileds.get(priceField).getPropertyType();

				if (Integer.class.isAssignableFrom(propertyType)
						|| BigDecimal.class.isAssignableFrom(propertyType))
				{
					nameMapping.put(qf,allFileds.get(priceField).getDisplayName().getLocaleValue());
				}
				else if (priceField.contains("tax")) 
				{
					IDataEntityProperty taxProperty = allFileds.get(priceField);
					if (taxProperty instanceof BasedataProp
							&& "bd_taxrate".equals(((BasedataProp) taxProperty).getBaseEntityId()))
					{
						// The suffix keeps a tax rate entry apart from a numeric field entry for
						// the same alias.
						nameMapping.put(qf + "bd_taxrate",taxProperty.getDisplayName().getLocaleValue());
					}
				}
			}
		});

		return headType.getDisplayName().toString();
	}
	
	/**
	 * 获取取价来源单据的编号字段及分录信息
	 * @param entityType
	 * @return
	 */
	public static QuoteSrcKeyInfo getQuoteSrcCommonConst(String entityType, QuoteSchemeInfo quoteSchemeInfo)
	{

		// 1. 取价单据表头及分录名称;
		MainEntityType headType = EntityMetadataCache.getDataEntityType(entityType);
		
		// Same entity scan as getQuoteCommonConst, here over the source result fields of one
		// scheme.
		Map<String,EntityType> entryTypeMap = headType.getAllEntities();
		
		// 2. 获取取价结果字段，拼接后判断是否包含分录；只允许单头or单分录
		List<String> results = quoteSchemeInfo.getQuoteSourceResult();
		String allStr = String.join(",", results);
		
		// 3. 赋值
		QuoteSrcKeyInfo qccInfo = new QuoteSrcKeyInfo();
		// 来源单单据编号
		if (headType instanceof BasedataEntityType)
		{
			// 数据模型中有字段，并且有别名
			if (headType.getAllFields().containsKey("number"))
			{
				// The bill number field is set only when the field exists and has a database
				// alias: "number" for base data, "billno" for bills, and null otherwise.
				if (StringUtils.isNotEmpty(headType.getAllFields().get("number").getAlias()))
				{
					qccInfo.setBILLNO("number");
				}
				else 
				{
					qccInfo.setBILLNO(null);
				}
			}
			else qccInfo.setBILLNO(null);
			
		}
		else if (headType instanceof BillEntityType)
		{
			if (headType.getAllFields().containsKey("billno"))
			{
				if (StringUtils.isNotEmpty(headType.getAllFields().get("billno").getAlias()))
				{
					qccInfo.setBILLNO("billno");
				}
				else 
				{
					qccInfo.setBILLNO(null);
				}
			}
			else qccInfo.setBILLNO(null);
			
		}
		else qccInfo.setBILLNO(null);
			
		
		List<String> entryNames = new ArrayList<>();
		entryTypeMap.forEach((k,v)->{
			// Unlike getQuoteCommonConst, no comma or dot is required around the name, so any
			// occurrence of it in the joined string counts.
			if(allStr.contains(v.getName()))
			{
				qccInfo.setBILLENTRY_ID(new StringBuilder(v.getName()).append(".").append("id").toString());
				qccInfo.setBILLENTRY_SEQ(new StringBuilder(v.getName()).append(".").append("seq").toString());
				// 分录计数
				qccInfo.setEntryCount(qccInfo.getEntryCount() + 1);
				qccInfo.setEntryName(v.getName());
			}
			// 表头或分录名称
			entryNames.add(v.getName());
		});
		
		return qccInfo;
	}
	
	/**
	 * Returns true as soon as any result field contains any entry name as a substring.
	 */
	private static boolean hasEntryPriceField(List<String> results, List<String> entryNames)
	{
		for (String resultField : results)
		{
			for (String entryName : entryNames)
			{
				if (resultField.contains(entryName))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	// 结果字段属于分录时返回 true
	public static boolean isEntryPriceField(String resultField, List<String> entryNames)
	{
		// Same substring test for a single field, with no separator required.
		for (String entryName : entryNames)
		{
			if (resultField.contains(entryName))
			{
				return true;
			}
		}
	
		return false;
	}
	
	
	// 判断结果字段中是否有表头字段
	private static boolean hasHeadPriceField(List<String> results, List<String> entryNames)
	{
		// Counts result fields that contain at least one entry name; the break stops a field from
		// being counted twice. If any field goes unmatched, a head field exists. For
		// [billentry.price, taxrate] with entry billentry, the count is 1, not 2, so the result is
		// true. Empty results give 0 == 0, which is false.
		int countEntryPrice = 0;
		for (String resultField : results)
		{
			for (String entryName : entryNames)
			{
				if (resultField.contains(entryName))
				{
					countEntryPrice++;
					break;
				}
			}
		}
		
		if (countEntryPrice != results.size())
		{
			return true;
		}
		
		return false;
	}
	
	public static Map<String, List<String>> getHeaderAndEntryKeys(QuoteSchemeColl quoteSchemeColl, QuoteKeyInfo qccInfo)
	{
		// The result always holds HEADER, ENTRY and RESULT, and this throws when no termination
		// result field is found.
		Map<String, List<String>> map = new HashMap<>(3);
		
		List<String> dimensions = quoteSchemeColl.mergeDimension();
		
		List<String> terminationSignList = new ArrayList<>();
		List<String> entryProperties = new ArrayList<>();
		List<String> headerProperties = new ArrayList<>();
		
		// 3.1 找到所有的终止字段
		assembleTerminateSign(quoteSchemeColl, terminationSignList);
		if (terminationSignList.size() == 0)
		{
			String message = ResManager.loadKDString("取价失败：当前取价策略中的取价方案对应的取价终止字段在方案中已经被删除。", "QuoteHelper_9", "scmc-plat-business");
			throw new KDBizException(message);
		}
		
		// 3.3 区分表头和分录
		// 分录名 EntryName
		// 分录ID entryIdField
		// 分录Seq entrySeqField
		// 表头的 id
		if (qccInfo.getEntryCount() == 0)
		{
			// Head-only case: the head id comes first, then all dimensions unfiltered, and the
			// entry list stays empty.
			headerProperties.add(qccInfo.getHeadIDField());
			headerProperties.addAll(dimensions);
			map.put(HEADER, headerProperties);
			map.put(ENTRY, entryProperties);
		}
		else 
		{
			headerProperties.add(qccInfo.getHeadIDField());
			
			// Entry case: the entry key fields come first, then each non-empty dimension goes to
			// the entry or to the header.
			entryProperties.addAll(qccInfo.getEntryIDField());
			
			for (int i = 0; i < dimensions.size(); i++)
			{
				String dimension = dimensions.get(i);
				if (StringUtils.isNotEmpty(dimension))
				{
					// Dimensions are split by their entry-name prefix; empty
					// dimensions are skipped.
					if (dimensions.get(i).startsWith(qccInfo.getEntryName() + "."))
					{
						entryProperties.add(dimension);
					}
					else headerProperties.add(dimension);
				}
			}
			
			map.put(HEADER, headerProperties);
			map.put(ENTRY, entryProperties);
		}

		map.put(RESULT, terminationSignList);
		
		return map;
	}

	// 获取终止字段对应的结果字段
	public static List<String> getResultFiled(Long orgID, String entityType)
	{
		// 1.1 获取所有的取价方案
		QuoteSchemeColl quoteSchemeColl = fetchQuoteSchemeFromST(orgID, entityType);

		// Loads the schemes itself and returns null rather than an empty list when no termination
		// result field exists.
		List<String> terminationSignList = new ArrayList<>();
		assembleTerminateSign(quoteSchemeColl, terminationSignList);
		if (terminationSignList.size() > 0)
		{
			return terminationSignList;
		}
		return null;
	}
	// 同 getHeaderAndEntryKeys，附带成功标识
	public static Map<String, Object> getHeaderAndEntryKeysWithFlag(QuoteSchemeColl quoteSchemeColl, QuoteKeyInfo qccInfo)
	{
		// Builds the same lists as getHeaderAndEntryKeys and adds "success" = TRUE; Object values
		// let the flag share the map with the lists.
		Map<String, Object> map = new HashMap<>(3);
		
		List<String> dimensions = quoteSchemeColl.mergeDimension();
		
		List<String> terminationSignList = new ArrayList<>();
		List<String> entryProperties = new ArrayList<>();
		List<String> headerProperties = new ArrayList<>();
		
		// 3.1 找到所有的终止字段
		assembleTerminateSign(quoteSchemeColl, terminationSignList);
		if (terminationSignList.size() == 0)
		{
			String message = ResManager.loadKDString("取价失败：当前取价策略中的取价方案对应的取价终止字段在方案中已经被删除。", "QuoteHelper_9", "scmc-plat-business");
			throw new KDBizException(message);
		}
		
		// 3.3 区分表头和分录
		// 分录名 EntryName
		// 分录ID entryIdField
		// 分录Seq entrySeqField
		// 表头的 id
		if (qccInfo.getEntryCount() == 0)
		{
			headerProperties.add(qccInfo.getHeadIDField());
			headerProperties.addAll(dimensions);
			map.put(ENTRY, entryProperties);
			map.put(HEADER, headerProperties);
		}
		else 
		{
			headerProperties.add(qccInfo.getHeadIDField());
			
			entryProperties.addAll(qccInfo.getEntryIDField());

			for (int i = 0; i < dimensions.size(); i++)
			{
				String dimension = dimensions.get(i);
				if (StringUtils.isNotEmpty(dimension))
				{
					if (dimensions.get(i).startsWith(qccInfo.getEntryName() + "."))
					{
						entryProperties.add(dimension);
					}
					else headerProperties.add(dimension);
				}
			}
			
			map.put(ENTRY, entryProperties);
			map.put(HEADER, headerProperties);
		}

		map.put(RESULT, terminationSignList);
		
		map.put("success", Boolean.TRUE);
		
		return map;
	}
	
	// 成功的回执标识
	public static Map<String,Boolean> setSuccess()
	{
		// A new map each call, holding only "success" = TRUE.
		Map<String, Boolean> successFlag = new HashMap<>();
		
		successFlag.put("success", Boolean.TRUE);
		return successFlag;
	}
	
	
	// 不支持单头取价、单分录取价同时配置、多分录同时取价配置
	public static void crossOrgValidate(List<QuoteKeyInfo> qccs)
	{
		// The sets merge duplicates. Mixed entry counts, for example 0 and 1 across orgs, throw
		// QuoteHelper_7. Equal counts with different entry names, for example {billentry,
		// subentry}, throw QuoteHelper_8.
		Set<String> entryNames = new HashSet<>();
		Set<Integer> entryCounts = new HashSet<>();
		
		qccs.forEach(qccInfo -> {
			entryNames.add(qccInfo.getEntryName());
			entryCounts.add(qccInfo.getEntryCount());
		});
		
		// 单表头和单分录同时配置了
		if (entryCounts.size() > 1)
		{
			String message = ResManager.loadKDString("取价失败：不支持单头和分录同时取价以及多分录同时取价。", "QuoteHelper_7", "scmc-plat-business");
			throw new KDBizException(message);
		}
		else if (entryNames.size() > 1)
		{
			String message = ResManager.loadKDString("取价失败：同一单据取价方案在不同组织下配置了不同的取价分录，目前不支持多分录取价。", "QuoteHelper_8", "scmc-plat-business");
			throw new KDBizException(message);
		}

	}

	// 将 row 的对应 key 字段拼接成 string,方便做数据关联。
	public static String generateRowKey(QuoteKeyInfo quoteKeyInfo, Row row)
	{
		// Joins the row values of the left id fields with "__", so head id 100 and entry id 7 give
		// "100__7". At least one left id field is needed because get(0) is read first.
		StringBuilder key = new StringBuilder();
		
		// 表头id
		key.append(row.get(quoteKeyInfo.getLEFTIDFIELDS().get(0)));
		for (int i = 1; i < quoteKeyInfo.getLEFTIDFIELDS().size(); i++)
		{
			String idField = quoteKeyInfo.getLEFTIDFIELDS().get(i);
			key.append("__").append(row.get(idField));
		}
		
		return key.toString();
	}
	
	public static String generateSchemeKey(Object pk, int seq)
	{
		StringBuilder key = new StringBuilder();
		// pk 123 with seq 2 gives "123__2".
		key.append(pk.toString()).append("__").append(seq);
		
		return key.toString();
	}
	
	// 获取所有的中止字段
	private static void assembleTerminateSign(QuoteSchemeColl quoteSchemeColl, List<String> terminationSignList)
	{
		// The source result aliases and the result fields are used as parallel lists. Wherever an
		// alias equals the scheme's termination sign, the result field at the same index is added
		// once, in first-seen order across schemes.
		quoteSchemeColl.getQuoteSchemeInfos().forEach(qs -> {
			
			List<String> quoteSourceResult = qs.getQuoteSourceResultAlias();
			String terminationSigns = qs.getTerminationSign();
			List<String> results = qs.getQuoteResults();
			
			// 标记重复的不加入
			for (int i = 0; i < quoteSourceResult.size(); i++)
			{
				if (quoteSourceResult.get(i).equals(terminationSigns))
				{
					if (!terminationSignList.contains(results.get(i)))
						//添加当前终止字段对应的结果字段
						terminationSignList.add(results.get(i));
				}
			}
		});
	}
}
