/*
 * Price-fetching policy for schemes that return only the top-priority price. Its constructor
 * assembles the fixed chain of steps the policy holds for the shared QuotePolicyParam.
 */
package kd.scmc.plat.business.service.pricemodel;

import kd.scmc.plat.business.helper.pricemodel.pojo.QuotePolicyParam;
import kd.scmc.plat.business.service.pricemodel.step.FilterStep;
import kd.scmc.plat.business.service.pricemodel.step.GroupByStep;
import kd.scmc.plat.business.service.pricemodel.step.JoinStep;
import kd.scmc.plat.business.service.pricemodel.step.QuoteBillPreFilterStep;
import kd.scmc.plat.business.service.pricemodel.step.QuoteCollectStep;
import kd.scmc.plat.business.service.pricemodel.step.QuoteSourceFilterStep;
import kd.scmc.plat.business.service.pricemodel.step.QuoteSourceOrgFilterStep;

/**
 * 基于DataSet的取价策略
 *
 */
public class QuoteDataSetPolicy extends QuotePolicy implements AutoCloseable {

    /**
     * Steps are added as pre-filter, source-org filter, source filter, group-by, join, filter and
     * collect. Only the final QuoteCollectStep differs from QuoteMultiPolicy's chain; QuoteEngine
     * picks this policy only when the scheme's return pattern is TOP_LEVEL.
     */
    public QuoteDataSetPolicy(QuotePolicyParam quotePolicyParam) {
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
        addStep(new QuoteCollectStep());
    }
}
