/*
 * Collects the quote schemes applied under one strategy and merges their field lists so that
 * queries can be built from them. applyScheme fills three stores together: the raw scheme objects,
 * a keyed map, and the ordered QuoteSchemeInfo list that every merge method walks. The merge
 * methods deduplicate with List.contains, so each name appears once, in the order it was first
 * met. The result-field and result-alias lists are also cached in fields. The divide methods fill
 * those caches on first use, then split them into head and entry fields using the metadata of the
 * first scheme's quote entity.
 */
package kd.scmc.plat.business.helper.pricemodel.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.scmc.plat.business.helper.pricemodel.helper.QuoteHelper;
import kd.scmc.plat.common.consts.pricemodel.QuoteConst;

/**
 * 
 * Description : 报价方案 应用后的结果
 */
public class QuoteSchemeColl {
	// 初始化quoteschemes 保证顺序 ，mapping无序
	private DynamicObject quoteStratege;
	/**
	 * Raw scheme objects in the order applied; getQuoteSchemes returns this same list object.
	 */
	private List<DynamicObject> quoteSchemes = new ArrayList<>();
	/**
	 * Keyed by QuoteHelper.generateSchemeKey of the scheme id and strategy sequence, the same key
	 * the info stores as its id; a repeated key replaces the map entry while both lists still gain
	 * a new element.
	 */
	private Map<String, QuoteSchemeInfo> mapping = new HashMap<>();
	/**
	 * Ordered infos that every merge and divide method iterates.
	 */
	private List<QuoteSchemeInfo> quoteSchemeInfos = new ArrayList<>();
	/**
	 * Cache of merged result fields, rebuilt by mergeQuoteResult() and read by
	 * divideHeadAndEntryResults.
	 */
	private List<String> quoteResultSet = new ArrayList<>();
	/**
	 * Cache of merged result aliases, rebuilt by mergeQuoteResultAlias and read by
	 * divideHeadAndEntryResultsAlias.
	 */
	private List<String> quoteResultAliasSet = new ArrayList<>();

	/**
	 * 使用报价方案
	 * 
	 * @param quoteScheme
	 * @param quoteStrategySeqInfo
	 */
	public void applyScheme(DynamicObject quoteScheme, QuoteStrategySeqInfo quoteStrategySeqInfo) {
		this.quoteSchemes.add(quoteScheme);
		// generateSchemeInfo fills this object in place and returns it, so the map value and the
		// element added to quoteSchemeInfos are one and the same object.
		QuoteSchemeInfo quoteSchemeInfo = new QuoteSchemeInfo();
		this.mapping.put(QuoteHelper.generateSchemeKey(quoteScheme.getPkValue(), quoteStrategySeqInfo.getSeq()),
				quoteSchemeInfo.generateSchemeInfo(quoteScheme, quoteStrategySeqInfo));
		this.quoteSchemeInfos.add(quoteSchemeInfo);
	}

	/**
	 * 报价字段合并
	 * 
	 * @return
	 */
	public List<String> mergeDimension() {
		// For each scheme, fixed condition fields come first, then the top-level property of each
		// quote filter, then each pre-filter walked recursively with its nested filters; e.g.
		// schemes with dimensions [a, b] and [b, c] give [a, b, c].
		List<String> dimensionSet = new ArrayList<>();
		quoteSchemeInfos.forEach(q -> {
			// 固定条件
			q.getQuoteDimensions().forEach(
					d -> {
						if (!dimensionSet.contains(d))
							dimensionSet.add(d);
					}
			);
			// 报价条件 第一层
			q.getQuoteFilters().forEach(f -> {
				if (!dimensionSet.contains(f.getProperty()))
					dimensionSet.add(f.getProperty());
			});
			// 报价条件 包括嵌套
			q.getQuotePreFilters().forEach(f -> {
				generateDimension(dimensionSet, f);
			});
		});
		return dimensionSet;
	}

	/**
	 * 报价字段合并
	 * 
	 * @return
	 */
	public List<String> mergeDimension(List<String> dimensionSet) {
		// Appends into the caller's list and returns that same list; names it already holds are
		// not added again.
		quoteSchemeInfos.forEach(q -> {
			// 固定条件
			q.getQuoteDimensions().forEach(
					d -> {
						if (!dimensionSet.contains(d))
							dimensionSet.add(d);
					}
			);
			// 报价条件 第一层
			q.getQuoteFilters().forEach(f -> {
				if (!dimensionSet.contains(f.getProperty()))
					dimensionSet.add(f.getProperty());
			});
			// 报价条件 包括嵌套
			q.getQuotePreFilters().forEach(f -> {
				generateDimension(dimensionSet, f);
			});
		});
		return dimensionSet;
	}

	/**
	 * 别名合并
	 * 
	 * @return
	 */
	public List<String> mergeAlias() {
		List<String> aliasSet = new ArrayList<>();
		quoteSchemeInfos.forEach(q -> {
			// 固定条件
			q.getQuoteAlias().forEach(
					d -> {
						if (!aliasSet.contains(d))
							aliasSet.add(d);
					}
			);
			// 报价条件 第一层
			q.getQuoteFilters().forEach(f -> {
				// A filter alias is QuoteConst.LEFT followed by the property with each dot turned
				// into two underscores, e.g. material.number becomes LEFT + material__number, the
				// same form generateSchemeInfo gives condition aliases.
				String alias = new StringBuffer(QuoteConst.LEFT).append(new StringBuffer(f.getProperty().replaceAll("\\.", "__"))).toString();
				if (!aliasSet.contains(alias))
					aliasSet.add(alias);
			});
			// 报价条件 包括嵌套
			q.getQuotePreFilters().forEach(f -> {
				generateAlias(aliasSet, f);
			});
		});
		return aliasSet;
	}

	/**
	 * 别名合并
	 * 
	 * @return
	 */
	public List<String> mergeAlias(List<String> aliasSet) {
		// Appends into the caller's list and returns it, skipping aliases it already holds.
		quoteSchemeInfos.forEach(q -> {
			// 固定条件
			q.getQuoteAlias().forEach(
					d -> {
						if (!aliasSet.contains(d))
							aliasSet.add(d);
					}
			);
			// 报价条件 第一层
			q.getQuoteFilters().forEach(f -> {
				String alias = new StringBuffer(QuoteConst.LEFT).append(new StringBuffer(f.getProperty().replaceAll("\\.", "__"))).toString();
				if (!aliasSet.contains(alias))
					aliasSet.add(alias);
			});
			// 报价条件 包括嵌套
			q.getQuotePreFilters().forEach(f -> {
				generateAlias(aliasSet, f);
			});
		});
		return aliasSet;
	}

	/**
	 * 流程映射字段合并
	 * 
	 * @return
	 */
	public List<String> mergeQuoteResultAlias() {
		// Replaces the cached field with a fresh list on each call, so a caller still holding the
		// old list sees no later updates.
		quoteResultAliasSet = new ArrayList<>();
		quoteSchemeInfos.forEach(q -> {
			// 流程映射字段
			q.getQuoteResultsAlias().forEach(
					d -> {
						if (!quoteResultAliasSet.contains(d))
							quoteResultAliasSet.add(d);
					}
			);
		});
		return quoteResultAliasSet;
	}

	/**
	 * 主次字段分析
	 * 
	 * @return
	 */
	public List<String>[] divideHeadAndEntryResults() {
		// With no schemes a zero-length array is returned, so callers must check its length before
		// reading index 0 or 1.
		if (getQuoteSchemeInfos().size() == 0)
			return new List[0];
		// Merges only when the cache is empty; a list filled by an earlier call is reused as it
		// stands.
		if (quoteResultSet.size() == 0)
			mergeQuoteResult();
		// The entity of the first scheme alone decides which names count as entry fields.
		String quoteType = getQuoteSchemeInfos().get(0).getQuoteType();
		MainEntityType headType = EntityMetadataCache.getDataEntityType(quoteType);
		Map<String, EntityType> entryTypeMap = headType.getAllEntities();
		List<String> entryNames = new ArrayList<>();
		// Collects the name of every entity the head type reports; QuoteHelper.isEntryPriceField
		// tests each result field against these names.
		entryTypeMap.forEach((k, v) -> {
			entryNames.add(v.getName());
		});
		List<String> headResult = new ArrayList<>();
		List<String> entryResult = new ArrayList<>();
		quoteResultSet.forEach(a -> {
			if (QuoteHelper.isEntryPriceField(a, entryNames)) {
				entryResult.add(a);
			} else {
				headResult.add(a);
			}
		});
		// Index 0 holds head fields and index 1 entry fields, each in merged order.
		List<String>[] result = new List[2];
		result[0] = headResult;
		result[1] = entryResult;
		return result;
	}

	/**
	 * 主次字段分析
	 * 
	 * @return
	 */
	public List[] divideHeadAndEntryResultsAlias() {
		if (getQuoteSchemeInfos().size() == 0)
			return new List[0];
		// Same lazy fill and split as divideHeadAndEntryResults, but over the result aliases.
		if (quoteResultAliasSet.size() == 0)
			mergeQuoteResultAlias();
		String quoteType = getQuoteSchemeInfos().get(0).getQuoteType();
		MainEntityType headType = EntityMetadataCache.getDataEntityType(quoteType);
		Map<String, EntityType> entryTypeMap = headType.getAllEntities();
		List<String> entryNames = new ArrayList<>();
		entryTypeMap.forEach((k, v) -> {
			entryNames.add(v.getName());
		});
		List<String> headResult = new ArrayList<>();
		List<String> entryResult = new ArrayList<>();
		quoteResultAliasSet.forEach(a -> {
			if (QuoteHelper.isEntryPriceField(a, entryNames)) {
				entryResult.add(a);
			} else {
				headResult.add(a);
			}
		});
		List<String>[] result = new List[2];
		result[0] = headResult;
		result[1] = entryResult;
		return result;
	}

	/**
	 * 流程映射字段合并
	 * 
	 * @return
	 */
	public List<String> mergeQuoteResult() {
		// Rebuilds the cache from scratch, so repeated calls never duplicate entries.
		quoteResultSet = new ArrayList<>();
		quoteSchemeInfos.forEach(q -> {
			// 流程映射字段
			q.getQuoteResults().forEach(
					d -> {
						if (!quoteResultSet.contains(d))
							quoteResultSet.add(d);
					}
			);
		});
		return quoteResultSet;
	}

	/**
	 * 流程映射字段合并
	 * 
	 * @return
	 */
	public List<String> mergeQuoteResult(List<String> quoteResultSet) {
		// The parameter shadows the cached field, so this overload fills only the caller's list
		// and leaves the cache unchanged.
		quoteSchemeInfos.forEach(q -> {
			// 流程映射字段
			q.getQuoteResults().forEach(
					d -> {
						if (!quoteResultSet.contains(d))
							quoteResultSet.add(d);
					}
			);
		});
		return quoteResultSet;
	}

	public List<DynamicObject> getQuoteSchemes() {
		return quoteSchemes;
	}

	/**
	 * Looks up by the key form built in applyScheme; a key that was never applied gives null.
	 */
	public QuoteSchemeInfo getQuoteSchemes(String qsID) {
		return mapping.get(qsID);
	}

	public DynamicObject getQuoteStratege() {
		return quoteStratege;
	}

	public void setQuoteStratege(DynamicObject quoteStratege) {
		this.quoteStratege = quoteStratege;
	}

	public List<QuoteSchemeInfo> getQuoteSchemeInfos() {
		return quoteSchemeInfos;
	}

	public List<String> getQuoteResultSet() {
		return quoteResultSet;
	}

	public List<String> getQuoteResultAliasSet() {
		return quoteResultAliasSet;
	}

	/**
	 * Adds the filter's property, then its value when that value is an expression, then recurses
	 * into each nested filter, so a tree of any depth contributes all its fields.
	 */
	private void generateDimension(List<String> dimensionSet, QFilter f) {
		if (!dimensionSet.contains(f.getProperty()))
			dimensionSet.add(f.getProperty());
		if (f.isExpressValue() && !dimensionSet.contains(f.getValue()))
			dimensionSet.add(f.getValue().toString());
		List<QFilter.QFilterNest> listFilterNest = f.getNests(false);
        for (QFilter.QFilterNest nest :listFilterNest) {
             QFilter nestFilter = nest.getFilter(); 
             generateDimension(dimensionSet,nestFilter);             
        }
	}

	/**
	 * Mirrors generateDimension but records the LEFT-prefixed, underscore form of each property
	 * and expression value.
	 */
	private void generateAlias(List<String> aliasSet, QFilter f) {
		String alias = new StringBuffer(QuoteConst.LEFT).append(new StringBuffer(f.getProperty().replaceAll("\\.", "__"))).toString();
		if (!aliasSet.contains(alias))
			aliasSet.add(alias);
		if (f.isExpressValue()) {
			String valueAlias = new StringBuffer(QuoteConst.LEFT).append(new StringBuffer(f.getValue().toString().replaceAll("\\.", "__"))).toString();
			if (!aliasSet.contains(valueAlias))
				aliasSet.add(valueAlias);
		}
		List<QFilter.QFilterNest> listFilterNest = f.getNests(false);
        for (QFilter.QFilterNest nest :listFilterNest) {
             QFilter nestFilter = nest.getFilter(); 
             generateAlias(aliasSet,nestFilter);    
        }
	}

}
