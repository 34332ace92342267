/*
 * Builds the candidate price rows by inner-joining the quote data set with the quote source data
 * set on every scheme condition whose operator is EQUALS. The joined rows are stored as the
 * policy's result set, which FilterStep and the collect steps read later. The operator, quote
 * alias, source alias and dimension description lists are read in parallel by index. All columns
 * of both inputs are carried into the result.
 */
package kd.scmc.plat.business.service.pricemodel.step;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.AlgoException;
import kd.bos.algo.Field;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinHint;
import kd.bos.algo.JoinType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuotePolicyParam;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeInfo;
import kd.scmc.plat.business.service.pricemodel.log.QuoteLogProxy;
import kd.scmc.plat.common.enums.price.OperatorEnum;

/**
 * 关联
 */
public class JoinStep extends QuoteStep {

  @Override
  public void excute(QuotePolicyParam quotePolicyParam, QuoteSchemeInfo quoteSchemeInfo,
      QuoteLogProxy logProxy) {
    JoinDataSet priceResultSet =
        quotePolicyParam.getQuoteDataSet().join(quotePolicyParam.getQuoteSourceDataSet(), JoinType.INNER);
    JoinHint hint = new JoinHint();
    // The hint asks the join to treat null key values as zero.
    hint.setNullAsZero(true);
    for (int i = 0; i < quoteSchemeInfo.getOperators().size(); i++) {
      String operator = quoteSchemeInfo.getOperators().get(i);
      if (OperatorEnum.EQUALS.getValue().equals(operator)) {
        // A type mismatch between the two condition fields surfaces as an AlgoException from on().
        // It is turned into a business error that names the scheme and the dimension description
        // at the same index.
        try {
          priceResultSet = priceResultSet
              .on(quoteSchemeInfo.getQuoteAlias().get(i), quoteSchemeInfo.getQuoteSourceAlias().get(i))
              .hint(hint);
        } catch (AlgoException e) {
          String message = ResManager.loadKDString("取价失败：取价方案[%1$s]的取价条件字段类型不匹配，错误的取价条件字段是[%2$s]。", "JoinStep_1", "scmc-plat-business",
              new Object[] {});
          message = String.format(message, quoteSchemeInfo.getName(),
              quoteSchemeInfo.getQuoteDimensionsDes().get(i));
          throw new KDBizException(message);
        }
      }
    }

    // The select lists come from the inputs' row metadata, so every field of each side reaches the
    // result, with the quote fields first.
    Field[] quoteFields = quotePolicyParam.getQuoteDataSet().getRowMeta().getFields();
    List<String> leftSelector = new ArrayList<>(quoteFields.length);
    for (Field f : quoteFields) {
      leftSelector.add(f.getName());
    }

    Field[] quoteSourceFields = quotePolicyParam.getQuoteSourceDataSet().getRowMeta().getFields();
    List<String> rightSelector = new ArrayList<>(quoteSourceFields.length);
    for (Field f : quoteSourceFields) {
      rightSelector.add(f.getName());
    }

    quotePolicyParam.setResultSet(priceResultSet
        .select(leftSelector.toArray(new String[0]), rightSelector.toArray(new String[0])).finish());
  }
}
