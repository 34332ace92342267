// Stand-in for the platform: org service over bos_org ("orgfunctions" = comma list of function codes,
// e.g. "01,02,03"; "10" marks an accounting org, which is its own company; others name theirs in "company").
package kd.bos.servicehelper.org;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgUnitServiceHelper {
	static final String ACCOUNTING = "10";

	/** The company (accounting org) of the org as id, number, name; null when it has none. The flags are not used. */
	public static Map<String, Object> getCompanyByOrg(Long orgId, boolean flag1, boolean flag2) {
		DynamicObject org = orgId == null ? null : BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
		DynamicObject company = org == null || hasFunction(org, ACCOUNTING) ? org : org.getDynamicObject("company");
		if (company == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("id", company.getPkValue());
		map.put("number", company.getString("number"));
		map.put("name", company.getString("name"));
		return map;
	}

	public static boolean checkOrgFunction(Long orgId, String orgFunction) {
		DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
		return org != null && hasFunction(org, orgFunction);
	}

	static boolean hasFunction(DynamicObject org, String orgFunction) {
		String functions = org.getString("orgfunctions");
		return functions != null && Arrays.asList(functions.replace(" ", "").split(",")).contains(orgFunction);
	}
}
