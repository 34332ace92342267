/*
 * Checks BizTypeHelper. Business types are found by the forms listed in their billentity rows, and
 * a material filter is built for each business category.
 */
package kd.scmc.plat.business.helper;

import static kd.scmc.plat.business.helper.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.sbd.enums.BizCategoryEnum;
import kd.bos.dataentity.entity.DynamicObject;

class BizTypeHelperTest {
	/**
	 * Builds a business type with one billentity row per given form before saving it.
	 */
	static DynamicObject bizType(String number, String status, String enable, String... forms) {
		DynamicObject b = obj("bd_biztype", "number", number, "status", status, "enable", enable);
		for (String f : forms)
			row(b, "billentity", "billform", f);
		return save(b);
	}

	@Test
	void bizTypesOfABill() {
		save("bos_entityobject", "id", "test_salbill", "number", "test_salbill");
		save("bos_entityobject", "id", "test_purpricelist", "number", "test_purpricelist");
		// These are saved out of number order. One has status "A", one has enable "0", and one
		// lists only the other form, so the expected result is biztype_1 then biztype_2, sorted by
		// number.
		bizType("biztype_2", "C", "1", "test_salbill");
		bizType("biztype_1", "C", "1", "test_purpricelist", "test_salbill");
		bizType("biztype_0", "C", "1", "test_purpricelist");
		bizType("biztype_3", "A", "1", "test_salbill");
		bizType("biztype_4", "C", "0", "test_salbill");
		List<String> numbers = new ArrayList<>();
		for (DynamicObject b : BizTypeHelper.getBizTypeByEntityID("test_salbill"))
			numbers.add(b.getString("number"));
		assertEquals(List.of("biztype_1", "biztype_2"), numbers);
		// An unknown form gives an empty collection, not null.
		assertTrue(BizTypeHelper.getBizTypeByEntityID("nosuchform").isEmpty());
	}

	@Test
	void materialFilterByBizCategory() {
		// Each category maps to a fixed QFilter text, checked through toString(). BZ has no filter
		// and gives null.
		assertEquals("masterid.materialtype = '7'", BizTypeHelper.getMaterialQFilterByBizCategory(BizCategoryEnum.FY.getValue()).toString());
		assertEquals("masterid.materialtype = '8' and (masterid.enableasset = '1')",
				BizTypeHelper.getMaterialQFilterByBizCategory(BizCategoryEnum.ZC.getValue()).toString());
		assertEquals("masterid.enablevmi = '1'", BizTypeHelper.getMaterialQFilterByBizCategory(BizCategoryEnum.VMI.getValue()).toString());
		assertNull(BizTypeHelper.getMaterialQFilterByBizCategory(BizCategoryEnum.BZ.getValue()));
	}
}
