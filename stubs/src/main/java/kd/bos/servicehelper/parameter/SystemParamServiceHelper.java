// Stand-in for the platform: system parameters, stored as entities. App parameters are bos_appparam rows
// (app id or number, org view type, org, paramkey, paramvalue as a JSON literal: true, 2, 1.5, "text");
// bill-type parameters are rows of the bill's parameter form whose "billtype" field is the bill type.
package kd.bos.servicehelper.parameter;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SystemParamServiceHelper {
	private static final ObjectMapper JSON = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);

	public static Object getAppParameter(String appId, Long orgId, String key) {
		return getAppParameter(appId, null, orgId, key);
	}

	/**
	 * Value of the app's parameter for the org; a row with an org view type only answers that view type.
	 * Null when no row is saved.
	 */
	public static Object getAppParameter(String appId, String orgViewType, Long orgId, String key) {
		AppInfo app = AppMetadataCache.getAppInfo(appId);
		List<String> appKeys = new ArrayList<>();
		appKeys.add(appId);
		if (app != null) {
			appKeys.add(app.getId());
			appKeys.add(app.getNumber());
		}
		QFilter filter = new QFilter("paramkey", "=", key);
		if (orgId != null) {
			filter.and(new QFilter("org", "=", orgId));
		}
		for (DynamicObject row : BusinessDataServiceHelper.load("bos_appparam", "app,viewtype,org,paramkey,paramvalue",
				new QFilter[] { filter }, "id")) {
			String viewType = row.getString("viewtype");
			if (appKeys.contains(row.getString("app")) && (orgId != null || row.getDynamicObject("org") == null)
					&& (viewType == null || viewType.isEmpty() || orgViewType == null || orgViewType.isEmpty()
							|| viewType.equals(orgViewType))) {
				return parse(row.getString("paramvalue"));
			}
		}
		return null;
	}

	public static Object loadAppParameterFromCache(AppParam appParam, String key) {
		return getAppParameter(appParam.getAppId(), appParam.getViewType(), appParam.getOrgId(), key);
	}

	/** The parameter object of the bill type (an entity of the parameter form); null when none is saved. */
	public static Object getBillTypeParameter(String formId, String paramFormId, long billTypeId) {
		if (paramFormId == null || paramFormId.isEmpty()) {
			return null;
		}
		return BusinessDataServiceHelper.loadSingleFromCache(paramFormId, new QFilter[] { new QFilter("billtype", "=", billTypeId) });
	}

	private static Object parse(String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		try {
			return JSON.readValue(value, Object.class);
		} catch (Exception e) {
			return value;
		}
	}
}
