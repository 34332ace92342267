/*
 * Decides whether a form opened in a given app should be cancelled for lack of a license,
 * returning a map whose "isCancel" flag and "cancelMessage" text the caller acts on. An empty app
 * id passes at once. Under product mode type 2 or 3, the quote strategy and quote scheme forms are
 * checked per business object for certain version strings. Under type 3, the version strings 1.0
 * to 4.0 then pass, while any other version goes on to a user group check and a licensed-module
 * check. Every path that is not cancelled ends in the same pass result.
 */
package kd.scmc.plat.business.helper.pricemodel.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 许可校验Helper
 */
public class LicenseHelper {

    private static final Log log = LogFactory.getLog(FetchPriceHelper.class);


    /**
     * 校验授权
     */
    public static Map<String,Object> checkLicense(String appId,String formId){
        log.info("license check start!");

        Map<String, Object> result = new HashMap<>(8);

        // Returning before any license service call means a missing app id is never blocked.
        if(StringUtils.isEmpty(appId)){
            result.put("isCancel", Boolean.FALSE);
            result.put("cancelMessage", null);
            return result;
        }

        String version = LicenseServiceHelper.getProductVersion();
        //当前登录用户id
        Long userId = UserServiceHelper.getCurrentUserId();
        log.info("userId:"+userId);
        //当前登陆应用ID
        String appInnerId = AppMetadataCache.getAppInfo(appId).getId();
        log.info("appInnerId1:"+appInnerId);
        log.info("version:"+version);
        //当前登陆表单
        log.info("formId:"+formId);

        int productType = LicenseServiceHelper.getModeType();
        log.info("productType:"+productType);
        // Under mode type 2, only the two quote forms on version 1.0 can be cancelled; everything
        // else reaches the pass at the end.
        if (productType == 2){
            //报价策略、报价方案在1.0版本下按业务对象校验许可
            if (   formId != null
                    && (
                            "plat_quotestrategy".equals(formId)
                            || "plat_quotescheme".equals(formId)
                        )
                    && "1.0".equals(version)) {
                LicenseCheckResult checkResult = LicenseServiceHelper.checkByAppAndBizObj(appInnerId, formId, userId);
                Boolean isUserInGroup = checkResult.getHasLicense();
                //无许可时取消
                if (!isUserInGroup) {
                    result.put("isCancel", Boolean.TRUE);
                    result.put("cancelMessage",checkResult.getMsg());
                    return result;
                }
            }
        }
        // Under mode type 3, the same two forms are checked per business object when the version
        // is 2.0, 3.0 or 4.0.
        if (productType == 3){
            //报价策略、报价方案在2.0~4.0版本下按业务对象校验许可
            if ( formId != null
                    && (
                    "plat_quotestrategy".equals(formId)
                            || "plat_quotescheme".equals(formId)
            )
                    && (
                    "2.0".equals(version)
                            || "3.0".equals(version)
                            || "4.0".equals(version)
            )) {
                LicenseCheckResult checkResult = LicenseServiceHelper.checkByAppAndBizObj(appInnerId, formId, userId);
                Boolean isUserInGroup = checkResult.getHasLicense();
                //无许可时取消
                if (!isUserInGroup) {
                    result.put("isCancel", Boolean.TRUE);
                    result.put("cancelMessage",checkResult.getMsg());
                    return result;
                }
            }
            // A version from 1.0 to 4.0 passes here, so the group and module checks below run only
            // for other version strings. This includes a null version, since equals is called on
            // the literal.
            if (
                      "1.0".equals(version)
                            || "2.0".equals(version)
                            || "3.0".equals(version)
                            || "4.0".equals(version)
                )
            {
                result.put("isCancel", Boolean.FALSE);
                result.put("cancelMessage", null);
                return result;
            }

            String AppName = "";
            // pms and sm map to sm, and pmp and pm map to pm, each adding a license label to the
            // message. Any other app becomes null, which below lets either the sm or the pm module
            // satisfy the check.
            if("pms".equals(appId) || "sm".equals(appId)){
                appId = "sm";
                AppName = ResManager.loadKDString("销售管理应用许可","LicenseHelper_2","scmc-plat-business",new Object[0])+"，";
            }else if("pmp".equals(appId) || "pm".equals(appId)){
                appId = "pm";
                AppName = ResManager.loadKDString("采购管理应用许可","LicenseHelper_3","scmc-plat-business",new Object[0])+"，";
            }else{
                appId = null;
            }

            // The denial text is built as msg + AppName + msg1, so for other apps the label part
            // is empty.
            String msg = ResManager.loadKDString("没有财务+供应链+制造分组中","LicenseHelper_4", "scmc-plat-business",new Object[0]);
            String msg1 = ResManager.loadKDString("请联系管理员","LicenseHelper_5", "scmc-plat-business",new Object[0]);

            LicenseCheckResult checkResult = LicenseServiceHelper.checkUserInGroup(userId, 401L);
            // A null result is treated as a failure to read the license, not as a denial, and gets
            // its own message.
            if (checkResult == null) {
                result.put("isCancel", Boolean.TRUE);
                result.put("cancelMessage", ResManager.loadKDString("获取许可异常。","LicenseHelper_1", "scmc-plat-business",new Object[0]));
                return result;
            }
            log.info("checkResult:"+checkResult.getHasLicense()+"||"+checkResult.getMsg());
            if (!checkResult.getHasLicense()){
                result.put("isCancel", Boolean.TRUE);
                result.put("cancelMessage", msg+AppName+msg1);
                return result;
            }
            Set<String> appInnerIdSet = LicenseServiceHelper.getLicenseModules();
            log.info("appInnerIdSet:"+appInnerIdSet);
            if (appInnerIdSet == null){
                result.put("isCancel", Boolean.TRUE);
                result.put("cancelMessage", ResManager.loadKDString("获取许可异常。","LicenseHelper_1", "scmc-plat-business",new Object[0]));
                return result;
            }

            // With no specific app, the user passes if either the sm or the pm inner id is among
            // the licensed modules.
            if (appId == null){
                String smId = AppMetadataCache.getAppInfo("sm").getId();
                String pmId = AppMetadataCache.getAppInfo("pm").getId();
                if (!appInnerIdSet.contains(smId) && !appInnerIdSet.contains(pmId)){
                    result.put("isCancel", Boolean.TRUE);
                    result.put("cancelMessage",msg+AppName+msg1);
                    return result;
                }
            }else{
                // Otherwise the normalized app's own inner id must be among the licensed modules.
                String appInnerId2 = AppMetadataCache.getAppInfo(appId).getId();
                log.info("appInnerId2:"+appInnerId2);
                if (!appInnerIdSet.contains(appInnerId2)){
                    result.put("isCancel", Boolean.TRUE);
                    result.put("cancelMessage",msg+ AppName+msg1);
                    return result;
                }
            }
        }
        log.info("license check end!");
        result.put("isCancel", Boolean.FALSE);
        result.put("cancelMessage", null);
        return result;
    }
}
