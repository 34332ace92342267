// Stand-in for the platform: licence server. It always refuses: no setting, date or key grants a licence.
package kd.bos.servicehelper.license;

import java.util.Collections;
import java.util.Set;

import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {
	private static final String NO_LICENSE = "No licence: the licence server stand-in grants none.";

	public static int getModeType() {
		return 3;
	}

	/** A version outside 1.0-4.0, so no version-based pass applies. */
	public static String getProductVersion() {
		return "0.0";
	}

	public static LicenseCheckResult checkByAppAndBizObj(String appId, String formId, Long userId) {
		return new LicenseCheckResult(Boolean.FALSE, NO_LICENSE);
	}

	public static LicenseCheckResult checkUserInGroup(Long userId, Long groupId) {
		return new LicenseCheckResult(Boolean.FALSE, NO_LICENSE);
	}

	public static Set<String> getLicenseModules() {
		return Collections.emptySet();
	}
}
