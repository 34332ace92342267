package kd.scmc.plat.business.helper;

import static kd.scmc.plat.business.helper.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class BillTypeParameterHelperTest {
	static long withParam, withoutParam;

	@BeforeAll
	static void data() {
		withParam = (Long) id(save("bos_billtype", "number", "t3_p_AUTO", "status", "C", "enable", "1"));
		withoutParam = (Long) id(save("bos_billtype", "number", "t3_p_NONE", "status", "C", "enable", "1"));
		save("t3_billparam", "billtype", withParam, "autoaudit", true, "remark", "");
	}

	@Test
	void parameterOfABillType() {
		DynamicObject param = BillTypeParameterHelper.getBillTypeParameter("t3_bill", withParam);
		assertTrue(param.getBoolean("autoaudit"));
		assertEquals(Boolean.TRUE, BillTypeParameterHelper.getBillTypeParameterValue("t3_bill", withParam, "autoaudit"));
	}

	@Test
	void missingParameterOrValue() {
		assertNull(BillTypeParameterHelper.getBillTypeParameter("t3_bill", withoutParam));
		assertNull(BillTypeParameterHelper.getBillTypeParameterValue("t3_bill", withoutParam, "autoaudit"));
		assertNull(BillTypeParameterHelper.getBillTypeParameterValue("t3_bill", withParam, "remark"));
		assertNull(BillTypeParameterHelper.getBillTypeParameterValue("t3_bill", withParam, "nosuchfield"));
		// not a bill, or no such form
		assertNull(BillTypeParameterHelper.getBillTypeParameter("bd_material", withParam));
		assertNull(BillTypeParameterHelper.getBillTypeParameterValue("bd_material", withParam, "autoaudit"));
		assertNull(BillTypeParameterHelper.getBillTypeParameter("t3_nosuch", withParam));
		assertNull(BillTypeParameterHelper.getBillTypeParameterValue("t3_nosuch", withParam, "autoaudit"));
	}
}
