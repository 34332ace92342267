/*
 * Checks that each AppParameterHelper entry point finds one sales-view parameter saved for one
 * org, and that a different view, another org, another app or an unknown form gives null.
 */
package kd.scmc.plat.business.helper;

import static kd.scmc.plat.business.helper.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AppParameterHelperTest {
	static Long org, other;

	@BeforeAll
	static void data() {
		// Both orgs have the same functions, but only the first gets the parameter.
		org = (Long) id(org("appparam_SALES", "01,03"));
		other = (Long) id(org("appparam_OTHER", "01,03"));
		// a sales-view parameter of the sales app (the app of test_salbill)
		save("bos_appparam", "app", "sm", "viewtype", "03", "org", org, "paramkey", "limit", "paramvalue", "5");
	}

	@Test
	void eachWayIn() {
		// assertEquals boxes 5 to an Integer, so the lookup must return an Integer, not the text
		// given at save.
		assertEquals(5, AppParameterHelper.getAppParameterByFormId("test_salbill", org, "limit"));
		assertEquals(5, AppParameterHelper.getAppParameterByFormId("test_salbill", "03", org, "limit"));
		assertNull(AppParameterHelper.getAppParameterByFormId("test_salbill", "02", org, "limit"));
		assertEquals(5, AppParameterHelper.getAppParameterByAppNumber("sm", "03", org, "limit"));
		// A null view still finds the value saved under view 03.
		assertEquals(5, AppParameterHelper.getAppParameterByAppId("APP-SM", null, org, "limit"));
		assertEquals(5, AppParameterHelper.getAppParameter("APP-SM", "03", org, "limit"));
		assertNull(AppParameterHelper.getAppParameter("APP-SM", "03", other, "limit"));
		assertNull(AppParameterHelper.getAppParameterByAppNumber("pm", "03", org, "limit"));
		// unknown form
		assertNull(AppParameterHelper.getAppParameterByFormId("nosuchform", org, "limit"));
		assertNull(AppParameterHelper.getAppParameterByFormId("nosuchform", "03", org, "limit"));
	}
}
