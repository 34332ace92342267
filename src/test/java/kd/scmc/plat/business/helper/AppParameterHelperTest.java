package kd.scmc.plat.business.helper;

import static kd.scmc.plat.business.helper.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AppParameterHelperTest {
	static Long org, other;

	@BeforeAll
	static void data() {
		org = (Long) id(org("t3_a_SALES", "01,03"));
		other = (Long) id(org("t3_a_OTHER", "01,03"));
		// a sales-view parameter of the sales app (the app of t3_bill)
		save("bos_appparam", "app", "sm", "viewtype", "03", "org", org, "paramkey", "t3_limit", "paramvalue", "5");
	}

	@Test
	void eachWayIn() {
		assertEquals(5, AppParameterHelper.getAppParameterByFormId("t3_bill", org, "t3_limit"));
		assertEquals(5, AppParameterHelper.getAppParameterByFormId("t3_bill", "03", org, "t3_limit"));
		assertNull(AppParameterHelper.getAppParameterByFormId("t3_bill", "02", org, "t3_limit"));
		assertEquals(5, AppParameterHelper.getAppParameterByAppNumber("sm", "03", org, "t3_limit"));
		assertEquals(5, AppParameterHelper.getAppParameterByAppId("APP-SM", null, org, "t3_limit"));
		assertEquals(5, AppParameterHelper.getAppParameter("APP-SM", "03", org, "t3_limit"));
		assertNull(AppParameterHelper.getAppParameter("APP-SM", "03", other, "t3_limit"));
		assertNull(AppParameterHelper.getAppParameterByAppNumber("pm", "03", org, "t3_limit"));
		// unknown form
		assertNull(AppParameterHelper.getAppParameterByFormId("t3_nosuch", org, "t3_limit"));
		assertNull(AppParameterHelper.getAppParameterByFormId("t3_nosuch", "03", org, "t3_limit"));
	}
}
