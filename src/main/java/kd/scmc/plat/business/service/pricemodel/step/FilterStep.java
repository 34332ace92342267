/*
 * Narrows the policy's result set using every scheme condition whose operator is not EQUALS.
 * EQUALS conditions are handled by the join that JoinStep builds, and this step reads the result
 * set that step stores. The operator, source alias and quote alias lists are parallel and read by
 * the same index.
 */
package kd.scmc.plat.business.service.pricemodel.step;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuotePolicyParam;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeInfo;
import kd.scmc.plat.business.service.pricemodel.log.QuoteLogProxy;
import kd.scmc.plat.common.enums.price.OperatorEnum;

/**
 * 过滤
 */
public class FilterStep extends QuoteStep {

  @Override
  public void excute(QuotePolicyParam quotePolicyParam, QuoteSchemeInfo quoteSchemeInfo,
      QuoteLogProxy logProxy) {

    DataSet result = quotePolicyParam.getResultSet();
    List<String> conditions = new ArrayList<>();

    for (int i = 0; i < quoteSchemeInfo.getOperators().size(); i++) {
      String operator = quoteSchemeInfo.getOperators().get(i);

      if (!OperatorEnum.EQUALS.getValue().equals(operator)) {

        // Each condition is the source alias, a space, the operator's property text, then the
        // quote alias. Conditions from different indexes are joined with AND, so two non-EQUALS
        // operators produce one filter string of the form 'a ... AND b ...'.
        conditions.add(
            new StringBuffer(quoteSchemeInfo.getQuoteSourceAlias().get(i)).append(" ").append(OperatorEnum.getProptery(operator))
                .append(quoteSchemeInfo.getQuoteAlias().get(i)).toString());
      }
    }

    // With no non-EQUALS condition, the result set is stored back unchanged.
    if (conditions.size() > 0) {
      String conditionStr = String.join(" AND ", conditions);
      result = result.filter(conditionStr);
    }

    quotePolicyParam.setResultSet(result);
  }

}
