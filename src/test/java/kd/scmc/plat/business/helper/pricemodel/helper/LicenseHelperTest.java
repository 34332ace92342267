package kd.scmc.plat.business.helper.pricemodel.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

class LicenseHelperTest {
	static String check(String appId, String formId) {
		Map<String, Object> r = LicenseHelper.checkLicense(appId, formId);
		return r.get("isCancel") + " " + r.get("cancelMessage");
	}

	@Test
	void checkLicense() {
		// the licence server grants nothing: the user is in no licence group (pms and pmp fold to sm and pm)
		assertEquals("true 没有财务+供应链+制造分组中销售管理应用许可，请联系管理员", check("pms", "plat_quotescheme"));
		assertEquals("true 没有财务+供应链+制造分组中采购管理应用许可，请联系管理员", check("pm", "plat_quotestrategy"));
		assertEquals("true 没有财务+供应链+制造分组中请联系管理员", check("im", "im_purinbill"));
		// no app: nothing to check
		assertEquals("false null", check("", "plat_quotestrategy"));
	}
}
