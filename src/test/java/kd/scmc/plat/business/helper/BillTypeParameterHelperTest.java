/*
 * Checks how BillTypeParameterHelper reads a bill type's parameter row from test_salbill's
 * parameter entity. Two bill types are saved, and a parameter row with autoaudit set is saved only
 * for the first. Lookups are expected to return null for a type without a row, an unknown field, a
 * non-bill entity or an unknown form.
 */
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
		// These bill types carry no billformid, and the parameter row is found through its
		// billtype id alone.
		withParam = (Long) id(save("bos_billtype", "number", "typeparam_AUTO", "status", "C", "enable", "1"));
		withoutParam = (Long) id(save("bos_billtype", "number", "typeparam_NONE", "status", "C", "enable", "1"));
		save("test_salbillparam", "billtype", withParam, "autoaudit", true, "remark", "");
	}

	@Test
	void parameterOfABillType() {
		DynamicObject param = BillTypeParameterHelper.getBillTypeParameter("test_salbill", withParam);
		// The whole parameter row comes back, so any of its fields can be read from it.
		assertTrue(param.getBoolean("autoaudit"));
		assertEquals(Boolean.TRUE, BillTypeParameterHelper.getBillTypeParameterValue("test_salbill", withParam, "autoaudit"));
	}

	@Test
	void missingParameterOrValue() {
		// With no parameter row for the type, both the row and the value lookups give null.
		assertNull(BillTypeParameterHelper.getBillTypeParameter("test_salbill", withoutParam));
		assertNull(BillTypeParameterHelper.getBillTypeParameterValue("test_salbill", withoutParam, "autoaudit"));
		assertNull(BillTypeParameterHelper.getBillTypeParameterValue("test_salbill", withParam, "remark"));
		// An unknown field name gives null rather than an exception.
		assertNull(BillTypeParameterHelper.getBillTypeParameterValue("test_salbill", withParam, "nosuchfield"));
		// not a bill, or no such form
		assertNull(BillTypeParameterHelper.getBillTypeParameter("bd_material", withParam));
		assertNull(BillTypeParameterHelper.getBillTypeParameterValue("bd_material", withParam, "autoaudit"));
		assertNull(BillTypeParameterHelper.getBillTypeParameter("nosuchform", withParam));
		assertNull(BillTypeParameterHelper.getBillTypeParameterValue("nosuchform", withParam, "autoaudit"));
	}
}
