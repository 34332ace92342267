package kd.scmc.plat.business.helper;

import static kd.scmc.plat.business.helper.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class BillTypeHelperTest {
	static DynamicObject plain, preset, draft, disabled;

	static DynamicObject type(String number, boolean isDefault, String status, String enable) {
		return save("bos_billtype", "number", number, "billformid", "t3_bill", "isdefault", isDefault, "status", status, "enable", enable);
	}

	@BeforeAll
	static void data() {
		save("bos_entityobject", "id", "t3_bill", "number", "t3_bill");
		plain = type("t3_t_PLAIN", false, "C", "1");
		preset = type("t3_t_DEFAULT", true, "C", "1");
		draft = type("t3_t_DRAFT", true, "A", "1");
		disabled = type("t3_t_DISABLED", true, "C", "0");
	}

	@Test
	void billTypes() {
		assertEquals("t3_bill", BillTypeHelper.getBillTypeByNumber("t3_t_PLAIN").getString("billformid"));
		assertEquals("t3_t_DEFAULT", BillTypeHelper.getBillTypeByID(preset.getPkValue().toString()).getString("number"));
		assertEquals(List.of(id(preset), id(plain)), new ArrayList<>(BillTypeHelper.getBillTypesByEntity("t3_bill").keySet()));
		assertEquals(id(preset), id(BillTypeHelper.getBillTypeByEntity("t3_bill")));
	}

	@Test
	void onlyAuditedAndEnabled() {
		assertNull(BillTypeHelper.getBillTypeByNumber("t3_t_DRAFT"));
		assertNull(BillTypeHelper.getBillTypeByNumber("t3_t_DISABLED"));
		assertNull(BillTypeHelper.getBillTypeByID(draft.getPkValue().toString()));
		assertNull(BillTypeHelper.getBillTypeByID(disabled.getPkValue().toString()));
		assertNull(BillTypeHelper.getBillTypesByEntity("t3_nosuch"));
		assertNull(BillTypeHelper.getBillTypeByEntity("t3_nosuch"));
	}
}
