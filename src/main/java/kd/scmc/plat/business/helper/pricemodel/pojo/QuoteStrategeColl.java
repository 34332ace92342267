/*
 * Holds the data of one price strategy collection: the strategy bills, the precondition infos
 * grouped by key, and one scheme collection per strategy primary key. From these it derives the
 * dimension and alias lists that the merged schemes need. Both merge methods first walk every
 * precondition's pre-filter tree, then hand the same growing list to each QuoteSchemeColl, so
 * filter fields come ahead of scheme fields. The three collections have no setters; callers fill
 * them through the getters, which return the live instances.
 */
package kd.scmc.plat.business.helper.pricemodel.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scmc.plat.common.consts.pricemodel.QuoteConst;

public class QuoteStrategeColl {

    /**
     * 策略单据集合
     */
    private List<DynamicObject> quoteStrateges = new ArrayList<>();

    /**
     * 键 : 预过滤条件信息
     */
    private Map<Object, List<QuoteConditonInfo>> mapping = new HashMap<>();

    /**
     * 策略主键 : 价格方案集合
     */
    private Map<Object, QuoteSchemeColl> schemeCollMapping = new HashMap<>();

    /**
     * 合并方案所必须的维度
     * 
     * @return
     */
    public List<String> mergeDimension() {
        // Duplicates are skipped by contains checks, so the list keeps first-seen order, although
        // HashMap iteration leaves the order across keys unspecified.
        List<String> dimensionSet = new ArrayList<>();
        mapping.forEach((k, v) -> {
            v.forEach(s -> {
                generateDimension(dimensionSet, s.getQs_preFilter());
            });
        });

        schemeCollMapping.forEach((k, v) -> {
            v.mergeDimension(dimensionSet);
        });

        return dimensionSet;

    }

    /**
     * 合并方案所必须的字段别名
     * 
     * @return
     */
    public List<String> mergeAlias() {
        List<String> aliasSet = new ArrayList<>();
        mapping.forEach((k, v) -> {
            v.forEach(s -> {
                generateAlias(aliasSet, s.getQs_preFilter());
            });
        });

        schemeCollMapping.forEach((k, v) -> {
            v.mergeAlias(aliasSet);
        });

        return aliasSet;

    }

    private void generateDimension(List<String> dimensionSet, QFilter f) {
        // A filter whose property is exactly "1" contributes no property. When the value is an
        // expression, its text is added as well, and then each nested filter is walked
        // recursively.
        if (!"1".equals(f.getProperty()) && !dimensionSet.contains(f.getProperty())) {
            dimensionSet.add(f.getProperty());
        }
        if (f.isExpressValue() && !dimensionSet.contains(f.getValue())) {
            dimensionSet.add(f.getValue().toString());
        }
        // 拿到子filter
        List<QFilter.QFilterNest> listFilterNest = f.getNests(false);
        for (QFilter.QFilterNest nest : listFilterNest) {
            QFilter nestFilter = nest.getFilter();
            generateDimension(dimensionSet, nestFilter);
        }
    }

    private void generateAlias(List<String> aliasSet, QFilter f) {
        if (!"1".equals(f.getProperty())) {
            // Each alias is QuoteConst.LEFT followed by the path with dots turned into double
            // underscores; for example, property material.group gives LEFT followed by
            // material__group.
            String alias = new StringBuffer(QuoteConst.LEFT)
                .append(new StringBuffer(f.getProperty().replaceAll("\\.", "__"))).toString();
            if (!aliasSet.contains(alias)) {
                aliasSet.add(alias);
            }
        }
        if (f.isExpressValue()) {
            String valueAlias = new StringBuffer(QuoteConst.LEFT)
                .append(new StringBuffer(f.getValue().toString().replaceAll("\\.", "__"))).toString();
            if (!aliasSet.contains(valueAlias)) {
                aliasSet.add(valueAlias);
            }
        }
        // 拿到子filter
        List<QFilter.QFilterNest> listFilterNest = f.getNests(false);
        for (QFilter.QFilterNest nest : listFilterNest) {
            QFilter nestFilter = nest.getFilter();
            generateAlias(aliasSet, nestFilter);
        }
    }

    public List<DynamicObject> getQuoteStrateges() {
        return quoteStrateges;
    }

    public Map<Object, List<QuoteConditonInfo>> getMapping() {
        return mapping;
    }

    public Map<Object, QuoteSchemeColl> getSchemeCollMapping() {
        return schemeCollMapping;
    }

    public QuoteSchemeColl getQuoteSchemeColl(Object quoteStrategePk) {
        // Returns null when no scheme collection was stored under that strategy key.
        return getSchemeCollMapping().get(quoteStrategePk);

    }

}
