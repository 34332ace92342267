/*
 * Price-fetching policy for schemes that may return several prices per row. Its constructor builds
 * the same step chain as QuoteDataSetPolicy but ends with QuoteMultiCollectStep.
 */
package kd.scmc.plat.business.service.pricemodel;

import kd.scmc.plat.business.helper.pricemodel.pojo.QuotePolicyParam;
import kd.scmc.plat.business.service.pricemodel.step.FilterStep;
import kd.scmc.plat.business.service.pricemodel.step.GroupByStep;
import kd.scmc.plat.business.service.pricemodel.step.JoinStep;
import kd.scmc.plat.business.service.pricemodel.step.QuoteBillPreFilterStep;
import kd.scmc.plat.business.service.pricemodel.step.QuoteMultiCollectStep;
import kd.scmc.plat.business.service.pricemodel.step.QuoteSourceFilterStep;
import kd.scmc.plat.business.service.pricemodel.step.QuoteSourceOrgFilterStep;

/**
 * 基于DataSet 适配同时返回多个取价结果的策略
 *
 */
public class QuoteMultiPolicy extends QuotePolicy implements AutoCloseable {

    /**
     * The order is pre-filter, source-org filter, source filter, group-by, join, filter and
     * multi-result collect. QuoteEngine selects this policy for any return pattern other than
     * TOP_LEVEL.
     */
    public QuoteMultiPolicy(QuotePolicyParam quotePolicyParam) {
        super(quotePolicyParam);

        // 第一步：预过滤
        addStep(new QuoteBillPreFilterStep());

        // 第二步：源单组织过滤
        addStep(new QuoteSourceOrgFilterStep());

        // 第三步：源单
        addStep(new QuoteSourceFilterStep());
        // 分组
        addStep(new GroupByStep());

        // Join
        addStep(new JoinStep());

        // 过滤
        addStep(new FilterStep());

        // 最后一步：取价汇总
        addStep(new QuoteMultiCollectStep());
    }
}
