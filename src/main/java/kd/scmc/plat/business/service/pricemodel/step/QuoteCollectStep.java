/*
 * Reduces the joined and filtered candidate rows to one price answer per source row, identified by
 * the qcc info's left id fields, then renames and trims the columns into the final result set.
 * With sort fields configured, it orders each id's rows and keeps the first row of every group.
 * Without them, it keeps only ids that have exactly one candidate row. Both paths end in
 * buildResult, which subclasses shape through needReduce, and both feed the log proxy with all
 * matches, hits and multi-value ids.
 */
package kd.scmc.plat.business.service.pricemodel.step;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.CustomAggFunction;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinHint;
import kd.bos.algo.JoinType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scmc.plat.business.helper.pricemodel.helper.DataSetHelper;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuotePolicyParam;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeInfo;
import kd.scmc.plat.business.service.pricemodel.log.QuoteLogProxy;
import kd.scmc.plat.common.consts.pricemodel.QuoteLogConst;

/**
 * 价格排序
 */
public class QuoteCollectStep extends QuoteStep {

  private static final Log log = LogFactory.getLog(QuoteCollectStep.class);

  @Override
  public void excute(QuotePolicyParam quotePolicyParam, QuoteSchemeInfo quoteSchemeInfo,
      QuoteLogProxy logProxy) {

    DataSet result = quotePolicyParam.getResultSet();

    List<String> sorter = new ArrayList<>();
    if (quoteSchemeInfo.getSortSignAlias().size() > 0) {
      for (int i = 0; i < quoteSchemeInfo.getSortSignAlias().size(); i++) {
        String sign = quoteSchemeInfo.getSortSignAlias().get(i);
        // The sign alias and sort order lists are parallel, so sign s with order o at the same
        // index gives the sort entry 's o'.
        sorter.add(
            new StringBuffer(sign).append(" ").append(quoteSchemeInfo.getSortOrders().get(i)).toString());
      }
    }

    if (sorter.size() > 0) {
      // 根据排序字段排序
      List<String> newSorter = new ArrayList<>();
      // Left id fields come first so that the rows of one id are contiguous and, within an id,
      // ordered by the configured sort; getTopRows relies on this to keep the first row. For
      // example, ids [billid, entryid] and one sort 'price asc' give orderBy(billid, entryid,
      // price asc).
      newSorter.addAll(quotePolicyParam.getQccInfo().getLEFTIDFIELDS());
      newSorter.addAll(sorter);
      result = result.orderBy(newSorter.toArray(new String[0]));
      // 关注取价结果：缓存记录全部取价数据
      logProxy.addMatchAllPriceCache(quoteSchemeInfo.getId(), result);
      // 取最优价格，去重
      result = getTopRows(quotePolicyParam, quoteSchemeInfo, result);
      // 构造结果
      result = buildResult(quotePolicyParam, quoteSchemeInfo, result, logProxy);
      // Price-cache hits are recorded from the reduced result, which holds one row per left id.
      logProxy.shootPriceCache(result, quoteSchemeInfo.getId(), quotePolicyParam.getQccInfo());
      quotePolicyParam.setResultSet(result);

    } else {
      // 根据存货所在行次数来检查
      List<String> props = quotePolicyParam.getQccInfo().getLEFTIDFIELDS();
      GroupbyDataSet groupby;
      DataSet singleValueSet;
      // Grouping runs on a copy of the data, which the join below reads again. When logging is
      // on, ids are split into single-value ids (count = 1), logged as hits, and multi-value ids
      // (count > 1), passed on for warning.
      if (logProxy.isOpen()) {
        // 关注取价结果：缓存记录全部取价数据
        logProxy.addMatchAllPriceCache(quoteSchemeInfo.getId(), result);

        // 关注取价结果：缓存记录价格单值，多值缓存
        groupby = result.copy().groupBy(props.toArray(new String[props.size()]));
        DataSet countSet = groupby.count().finish();
        singleValueSet = countSet.copy().where("count = 1 ").select(props.toArray(new String[props.size()]));
        // 关注取价结果：缓存记录价格单值命中缓存
        logProxy.shootPriceCache(singleValueSet, quoteSchemeInfo.getId(), quotePolicyParam.getQccInfo());

        DataSet multiValueSet = countSet.where("count > 1 ").select(props.toArray(new String[props.size()]));
        // Try-with-resources closes the multi-value set once the log proxy has read it.
        try (multiValueSet) {
          // 关注取价结果：缓存记录价格多值缓存检测，用于预警
          logProxy.multiPriceSchemeCache(multiValueSet, quoteSchemeInfo.getId(),
              quotePolicyParam.getQccInfo());
        }
      } else {
        groupby = result.copy().groupBy(props.toArray(new String[props.size()]));
        DataSet countSet = groupby.count().finish();
        singleValueSet = countSet.where("count = 1 ").select(props.toArray(new String[props.size()]));
      }
      JoinHint hint = new JoinHint();
      hint.setNullAsZero(true);
      // Inner-joining back on every left id field keeps only rows whose id had exactly one
      // candidate. For example, id A with one row survives, while both rows of id B are dropped.
      JoinDataSet joinDataSet = result.join(singleValueSet, JoinType.INNER).hint(hint);
      for (String key : props) {
        joinDataSet = joinDataSet.on(key, key);
      }
      // Only result's own columns are selected (the right-side list is empty), so the join acts
      // purely as a filter.
      Field[] quoteFields = result.getRowMeta().getFields();
      String[] fields = new String[quoteFields.length];
      for (int i = 0; i < quoteFields.length; i++) {
        fields[i] = quoteFields[i].getName();
      }
      result = joinDataSet.select(fields, new String[] {}).finish();
      // 构造结果
      result = buildResult(quotePolicyParam, quoteSchemeInfo, result, logProxy);
      quotePolicyParam.setResultSet(result);
    }

  }

  /**
   * Renames source result columns to their result aliases and fixes the column order: left id
   * fields, each 'source alias result alias' pair, the log search fields, then iscover. It throws
   * a business error if a termination field is configured but absent from result, or if a result
   * alias repeats; on a repeat it closes result before throwing. The selected set goes to the
   * source-cache log before needReduce decides whether to cut it down to getFinalSelector's
   * columns.
   */
  protected DataSet buildResult(QuotePolicyParam quotePolicyParam, QuoteSchemeInfo quoteSchemeInfo,
      DataSet result, QuoteLogProxy logProxy) {

    // 校验取价终止字段是否存在
    if (StringUtils.isNotEmpty(quoteSchemeInfo.getTerminationSign())) {
      boolean include = DataSetHelper.isIncludeField(quoteSchemeInfo.getTerminationSign(), result);
      if (!include) {
        String message = ResManager.loadKDString("取价失败：当前取价策略中的取价方案对应的取价终止字段在方案中已经被删除，错误方案是[%s]。", "QuoteEngine_1",
            "scmc-plat-business", new Object[] {});
        message = String.format(message, quoteSchemeInfo.getName());
        throw new KDBizException(message);
      }
    }

    // The capacity matches exactly the entries added below: ids, alias pairs, log search fields
    // and iscover.
    List<String> selector = new ArrayList<>(quotePolicyParam.getQccInfo().getLEFTIDFIELDS().size()
        + quoteSchemeInfo.getQuoteSourceResultAlias().size() + QuoteLogConst.getQuotelogSearchfields().length + 1);
    quotePolicyParam.getQccInfo().getLEFTIDFIELDS().forEach(f -> selector.add(f));

    // 校验当前取价方案分录结果是否存在重复
    List<String> duplicateResultFields = new ArrayList<>(16);
    for (int i = 0; i < quoteSchemeInfo.getQuoteSourceResultAlias().size(); i++) {
      if (duplicateResultFields.contains(quoteSchemeInfo.getQuoteResultsAlias().get(i))) {
        String message = ResManager.loadKDString("取价方案[%s]的字段映射分录中存在重复配置的取价字段。", "QuoteCollectStep_1", "scmc-plat-business",
            new Object[] {});
        message = String.format(message, quoteSchemeInfo.getName());
        try {
          if (result != null) {
            result.close();
          }
        } catch (Throwable closeError) {
          throw new KDBizException(message); // 抛出运行时异常
        }
        throw new KDBizException(message); // 抛出运行时异常
      } else {
        duplicateResultFields.add(quoteSchemeInfo.getQuoteResultsAlias().get(i));
      }
    }

    for (int i = 0; i < quoteSchemeInfo.getQuoteSourceResultAlias().size(); i++) {
      // The pair 'src dst' selects column src under the name dst; for example, source alias price
      // with result alias taxprice gives 'price taxprice'.
      selector.add(new StringBuffer(quoteSchemeInfo.getQuoteSourceResultAlias().get(i)).append(" ")
          .append(new StringBuffer(quoteSchemeInfo.getQuoteResultsAlias().get(i))).toString());
    }
    // 增加取价日志字段
    for (String field : QuoteLogConst.getQuotelogSearchfields()) {
      selector.add(field);
    }

    selector.add("iscover");
    result = result.select(selector.toArray(new String[selector.size()]));

    log.info("beginlog===1");
    logProxy.addShootSourceCache(result);
    log.info("beginlog===2");
    // In this class needReduce always returns true, so the log fields are dropped after being
    // logged; QuoteMultiCollectStep returns false and keeps them.
    if (needReduce()) {
      log.info("beginlog===3");
      // 选择返回字段
      List<String> selectorFinal = getFinalSelector(quotePolicyParam, quoteSchemeInfo);
      result = result.select(selectorFinal.toArray(new String[selectorFinal.size()]));
      log.info("beginlog===4");
    }

    return result;
  }

  /**
   * Groups the ordered rows by left id fields. Every source result field, log search field and
   * iscover is aggregated with a function that keeps the first value it sees, so each id gets the
   * values from the head of its sorted rows. For example, id A with prices 5 then 7 after sorting
   * yields 5.
   */
  private DataSet getTopRows(QuotePolicyParam quotePolicyParam, QuoteSchemeInfo quoteSchemeInfo,
      DataSet result) {

    List<String> props = quotePolicyParam.getQccInfo().getLEFTIDFIELDS();
    GroupbyDataSet groupby = result.groupBy(props.toArray(new String[props.size()]));

    List<String> quoteSourceResultField4Log = new ArrayList<>(16);
    quoteSourceResultField4Log.addAll(quoteSchemeInfo.getQuoteSourceResultAlias());
    for (String field : QuoteLogConst.getQuotelogSearchfields()) {
      quoteSourceResultField4Log.add(field);
    }
    quoteSourceResultField4Log.add("iscover");

    // 每个分组只取第一行的值
    for (int i = 0; i < quoteSourceResultField4Log.size(); i++) {

      final String fieldKey = quoteSourceResultField4Log.get(i);
      groupby.agg(new CustomAggFunction<Object>("getTopRec",
          result.getRowMeta().getField(fieldKey).getDataType()) {

        // This counter marks whether the current group's first value has been taken. It is reset
        // whenever the accumulated value is null, which is the case at the start of a group
        // because newAggValue returns null.
        private int i = 0;

        @Override
        public Object newAggValue() {

          return null;
        }

        @Override
        public Object addValue(Object aggValue, Object value) {
          if (null == aggValue) {
            this.i = 0;
          }
          // The first value is stored after passing through defaultValue4Null for the result data
          // type; later values are ignored by returning the accumulator.
          if (this.i == 0) {
            this.i++;
            return DataSetHelper.defaultValue4Null(value, getResultDataType());
          }
          return aggValue;
        }

        @Override
        public Object combineAggValue(Object aggValue, Object otherAggValue) {
          // Partial results merge by keeping the first one, in line with the first-value rule.
          return aggValue;
        }

        @Override
        public Object getResult(Object aggValue) {
          return aggValue;
        }
      }, fieldKey, fieldKey);
    }

    return groupby.finish();

  }

  /**
   * The final columns are the left id fields, the result aliases and iscover, dropping the log
   * search fields that buildResult added.
   */
  private List<String> getFinalSelector(QuotePolicyParam quotePolicyParam,
      QuoteSchemeInfo quoteSchemeInfo) {

    List<String> selectorFinal = new ArrayList<>(quoteSchemeInfo
        .getQuoteResultsAlias().size() + quotePolicyParam.getQccInfo().getLEFTIDFIELDS().size() + 1);
    quotePolicyParam.getQccInfo().getLEFTIDFIELDS().forEach(f -> selectorFinal.add(f));
    quoteSchemeInfo.getQuoteResultsAlias().forEach(f -> selectorFinal.add(f));
    selectorFinal.add("iscover");
    return selectorFinal;
  }

  /**
   * This hook controls buildResult: returning true trims the result to getFinalSelector's columns.
   */
  protected boolean needReduce() {
    return true;
  }
}
