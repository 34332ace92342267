/*
 * Looks up application parameter values for an organization. The form-id variants resolve the
 * form's app id from cached form metadata and return null when the form or its app id is unknown.
 * The first form-id variant also asks BizAppHelper for the organization view type, and both then
 * delegate to getAppParameterByAppId. The app-number variant first maps the number to an id, while
 * getAppParameter builds an AppParam and reads it through the parameter cache.
 */
package kd.scmc.plat.business.helper;

import kd.bos.entity.param.AppParam;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

@Deprecated
public class AppParameterHelper {
	
	public static Object getAppParameterByFormId(final String formId, final Long orgId, final String key) {
		FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
		if (formConfig != null && formConfig.getAppId() != null) {
			String orgViewType = BizAppHelper.getBizAppOrgFuncByFormId(formId);
			return getAppParameterByAppId(formConfig.getAppId(), orgViewType, orgId, key);
		} else {
			return null;
		}

	}
	
	/**
	 * Same as the variant above, except that the caller supplies the organization view type.
	 */
	public static Object getAppParameterByFormId(final String formId, String orgViewType, final Long orgId, final String key) {
		FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
		if (formConfig != null && formConfig.getAppId() != null) { 
			return getAppParameterByAppId(formConfig.getAppId(), orgViewType, orgId, key);
		} else {
			return null;
		}

	}

	public static Object getAppParameterByAppId(String appId, String orgViewType, final Long orgId, final String key) {
		return SystemParamServiceHelper.getAppParameter(appId, orgViewType, orgId, key);
	}

	public static Object getAppParameterByAppNumber(String appNumber, String orgViewType, final Long orgId,
			final String key) {
		String appId = BizAppServiceHelp.getAppIdByAppNumber(appNumber);
		return SystemParamServiceHelper.getAppParameter(appId, orgViewType, orgId, key);
	}

	public static Object getAppParameter(final String appId, final String viewType, final Long orgId, final String key) {
		AppParam appParam = new AppParam(appId, viewType, orgId, 0L);
		return SystemParamServiceHelper.loadAppParameterFromCache(appParam, key);
	}
}
