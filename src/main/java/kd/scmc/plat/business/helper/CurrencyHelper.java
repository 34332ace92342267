/*
 * Resolves currency data for an organisation and looks up exchange rates.
 * getCurrencyAndExRateTable goes from an org to its accounting company, then asks the base-data
 * service for that company's accounting info, logging each step and returning null when either
 * step yields nothing. getExChangeRate takes a source and target currency id plus a rate-table id,
 * and returns ONE without a lookup when the two currency ids are equal. The org-based getCurrency
 * and getExRateTable take no action and return null.
 */
package kd.scmc.plat.business.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 币种
 * 
 */
@Deprecated
public class CurrencyHelper {

    private static final Log LOGGER = LogFactory.getLog(CurrencyHelper.class);
    /**
     * Entity name passed to loadSingle in the no-argument getCurrency.
     */
    private static String CURRENCY_DT = "bd_currency";
    private static String EXRATETABLE_DT = "bd_exratetable";
    private static String BASECURRRENCY = "baseCurrencyID";
    private static String EXRATETABLE = "exchangeRateTableID";

    @Deprecated
    public static DynamicObject getCurrency() {
        // Loads the bd_currency record whose primary key is 1, whatever the caller's context.
        return BusinessDataServiceHelper.loadSingle(1, CURRENCY_DT);
    }

    /**
     * 取业务组织关联的核算主体的本位币（不再取值）
     * 
     * @param orgId 业务组织
     * @return 始终返回 null
     */
    public static DynamicObject getCurrency(Long orgId) {
        return null;
    }

    /**
     * 取业务组织关联的核算主体的汇率表（不再取值）
     * 
     * @param orgId 业务组织
     * @return 始终返回 null
     */
    public static DynamicObject getExRateTable(Long orgId) {
        return null;
    }

    /**
     * 取业务组织关联的核算主体的本位币汇率信息
     * 
     * @param orgId
     * @return baseCurrencyID、exchangeRateTableID
     */
    public static Map<String, Long> getCurrencyAndExRateTable(Long orgId) {
        if (orgId == null) {
            return null;
        }
        // The org id is resolved to a company map; its id entry is the company id used below.
        Map<String, Object> mapOrg = OrgUnitServiceHelper.getCompanyByOrg(orgId, Boolean.FALSE, Boolean.TRUE);
        // A missing company, or a map without an id, ends in null rather than an empty map; an
        // empty accounting-info result below is handled the same way.
        if (mapOrg == null || mapOrg.get("id") == null) {
            return null;
        }
        LOGGER.info(ResManager.loadKDString("通过接口获取需求组织的核算主体：", "CurrencyHelper_0", "scmc-plat-business", new Object[0])
                + mapOrg);

        // The id entry is cast to Long, so any other stored type throws ClassCastException.
        Map<String, Long> map = BaseDataServiceHelper.getBaseAccountingInfo((Long) mapOrg.get("id"));
        if (map == null || map.size() == 0) {
            return null;
        }
        LOGGER.info(ResManager.loadKDString("通过接口获取核算主体的本位币和汇率表：", "CurrencyHelper_1", "scmc-plat-business", new Object[0])
                + map);

        return map;
    }

    /**
     * 获取当前日期的汇率
     * 
     * @param srcCurId 被换算币种的ID
     * @param targCurId 予以换算币种的ID
     * @param exRateTableId 汇率表的ID
     * @return 汇率；币种相同时为1
     *
     */
    @Deprecated
    public static BigDecimal getExChangeRate(Long srcCurId, Long targCurId, Long exRateTableId) {
        BigDecimal exChangeRate = BigDecimal.ZERO;
        // srcCurId must not be null, because equals is called on it; different ids fetch the rate
        // for the current moment through the four-argument overload.
        if (srcCurId.equals(targCurId)) {
            exChangeRate = BigDecimal.ONE;
        } else {
            exChangeRate = getExChangeRate(srcCurId, targCurId, exRateTableId, new Date());
        }
        return exChangeRate;
    }

    /**
     * 获取汇率
     * 
     * @param srcCurId 被换算币种的ID
     * @param targCurId 予以换算币种的ID
     * @param exRateTableId 汇率表的ID
     * @return 汇率表中指定日期的汇率；币种相同时为1
     *
     */
    public static BigDecimal getExChangeRate( Long srcCurId,  Long targCurId, Long exRateTableId, Date date) {
        BigDecimal exChangeRate = BigDecimal.ZERO ;
        // Again srcCurId must be non-null; equal ids skip the service call entirely.
        if (srcCurId.equals(targCurId)) {
            exChangeRate = BigDecimal.ONE;
        }else{
            // The service's value for this table, currency pair and date is passed back unchanged.
            exChangeRate = BaseDataServiceHelper.getExchangeRate(exRateTableId,srcCurId, targCurId, date);//取指定日期的汇率
        }
        return exChangeRate;
    }
}
