// Stand-in for the platform: business app service.
package kd.bos.servicehelper.devportal;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;

public class BizAppServiceHelp {
	/** App id of the app with this number; null for an unknown app. */
	public static String getAppIdByAppNumber(String appNumber) {
		AppInfo app = AppMetadataCache.getAppInfo(appNumber);
		return app == null || !app.getNumber().equals(appNumber) ? null : app.getId();
	}
}
