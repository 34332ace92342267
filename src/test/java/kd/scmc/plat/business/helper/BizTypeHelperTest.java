package kd.scmc.plat.business.helper;

import static kd.scmc.plat.business.helper.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.sbd.enums.BizCategoryEnum;
import kd.bos.dataentity.entity.DynamicObject;

class BizTypeHelperTest {
	static DynamicObject bizType(String number, String status, String enable, String... forms) {
		DynamicObject b = obj("bd_biztype", "number", number, "status", status, "enable", enable);
		for (String f : forms)
			row(b, "billentity", "billform", f);
		return save(b);
	}

	@Test
	void bizTypesOfABill() {
		save("bos_entityobject", "id", "t3_bill", "number", "t3_bill");
		save("bos_entityobject", "id", "t3_purbill", "number", "t3_purbill");
		bizType("t3_z_2", "C", "1", "t3_bill");
		bizType("t3_z_1", "C", "1", "t3_purbill", "t3_bill");
		bizType("t3_z_0", "C", "1", "t3_purbill");
		bizType("t3_z_3", "A", "1", "t3_bill");
		bizType("t3_z_4", "C", "0", "t3_bill");
		List<String> numbers = new ArrayList<>();
		for (DynamicObject b : BizTypeHelper.getBizTypeByEntityID("t3_bill"))
			numbers.add(b.getString("number"));
		assertEquals(List.of("t3_z_1", "t3_z_2"), numbers);
		assertTrue(BizTypeHelper.getBizTypeByEntityID("t3_nosuch").isEmpty());
	}

	@Test
	void materialFilterByBizCategory() {
		assertEquals("masterid.materialtype = '7'", BizTypeHelper.getMaterialQFilterByBizCategory(BizCategoryEnum.FY.getValue()).toString());
		assertEquals("masterid.materialtype = '8' and (masterid.enableasset = '1')",
				BizTypeHelper.getMaterialQFilterByBizCategory(BizCategoryEnum.ZC.getValue()).toString());
		assertEquals("masterid.enablevmi = '1'", BizTypeHelper.getMaterialQFilterByBizCategory(BizCategoryEnum.VMI.getValue()).toString());
		assertNull(BizTypeHelper.getMaterialQFilterByBizCategory(BizCategoryEnum.BZ.getValue()));
	}
}
