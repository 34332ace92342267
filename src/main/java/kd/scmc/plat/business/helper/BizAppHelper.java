/*
 * Finds the business application that owns a form through the form and app metadata caches, and
 * reads that application's org function. The form-based lookups return null when the form config
 * or its app id is missing.
 */
package kd.scmc.plat.business.helper;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;

/**
 * 业务应用数据操作
 *
 */
@Deprecated
public class BizAppHelper {
	
	/**
	 * 获取业务应用元数据
	 * 
	 * @param formId 表单标识
	 * @return 业务应用元数据，无法获取时为null
	 */
	public static AppInfo getBizAppByFormId(String formId) {
		FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
		// A missing form config, or one with no app id, returns null before the app cache is
		// queried.
		if (formConfig == null || formConfig.getAppId() == null) {
			return null;
		} else {
			return AppMetadataCache.getAppInfo(formConfig.getAppId());
		}
	}
	
	/**
	 * 获取业务应用的职能
	 * 
	 * @param appId 应用ID
	 * @return 业务应用职能
	 */
	public static String getBizAppOrgFuncByAppId(String appId) {
		AppInfo appInfo = AppMetadataCache.getAppInfo(appId);
		return appInfo.getOrgFunc();
	}
	
	/**
	 * 获取业务应用的职能
	 * 
	 * @param formId 表单标识
	 * @return 业务应用职能，无法获取应用时为null
	 */
	public static String getBizAppOrgFuncByFormId(String formId) {
		// Builds on getBizAppByFormId, so unknown forms give null instead of an org function.
		AppInfo appInfo = BizAppHelper.getBizAppByFormId(formId);
		if(appInfo == null) {
			return null;
		}else {
			return appInfo.getOrgFunc();
		}
		
	}
	
	

}
