/*
 * Checks that BizAppHelper maps a form or app id to its business app and org function code, and
 * gives null for an unknown form.
 */
package kd.scmc.plat.business.helper;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BizAppHelperTest {
	@Test
	void appOfAForm() {
		assertEquals("sm", BizAppHelper.getBizAppByFormId("test_salbill").getNumber());
		assertEquals("03", BizAppHelper.getBizAppOrgFuncByFormId("test_salbill"));
		assertEquals("02", BizAppHelper.getBizAppOrgFuncByAppId("APP-PMP"));
	}

	@Test
	void unknownForm() {
		assertNull(BizAppHelper.getBizAppByFormId("nosuchform"));
		assertNull(BizAppHelper.getBizAppOrgFuncByFormId("nosuchform"));
	}
}
