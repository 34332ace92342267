package kd.scmc.plat.business.helper;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BizAppHelperTest {
	@Test
	void appOfAForm() {
		assertEquals("sm", BizAppHelper.getBizAppByFormId("t3_bill").getNumber());
		assertEquals("03", BizAppHelper.getBizAppOrgFuncByFormId("t3_bill"));
		assertEquals("02", BizAppHelper.getBizAppOrgFuncByAppId("APP-PMP"));
	}

	@Test
	void unknownForm() {
		assertNull(BizAppHelper.getBizAppByFormId("t3_nosuch"));
		assertNull(BizAppHelper.getBizAppOrgFuncByFormId("t3_nosuch"));
	}
}
