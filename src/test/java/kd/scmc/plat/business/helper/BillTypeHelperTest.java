/*
 * Checks the BillTypeHelper lookups by number, id and form. data() saves one form and four bill
 * types for it that differ in default flag, status and enable. Only those saved with status "C"
 * and enable "1" are expected to be found.
 */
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

	/**
	 * Every type saved here belongs to test_salbill, so the entity lookups can only see these
	 * four.
	 */
	static DynamicObject type(String number, boolean isDefault, String status, String enable) {
		return save("bos_billtype", "number", number, "billformid", "test_salbill", "isdefault", isDefault, "status", status, "enable", enable);
	}

	@BeforeAll
	static void data() {
		save("bos_entityobject", "id", "test_salbill", "number", "test_salbill");
		plain = type("billtype_PLAIN", false, "C", "1");
		preset = type("billtype_DEFAULT", true, "C", "1");
		draft = type("billtype_DRAFT", true, "A", "1");
		disabled = type("billtype_DISABLED", true, "C", "0");
	}

	@Test
	void billTypes() {
		assertEquals("test_salbill", BillTypeHelper.getBillTypeByNumber("billtype_PLAIN").getString("billformid"));
		assertEquals("billtype_DEFAULT", BillTypeHelper.getBillTypeByID(preset.getPkValue().toString()).getString("number"));
		// The result map is keyed by id, with the default type expected ahead of the plain one.
		assertEquals(List.of(id(preset), id(plain)), new ArrayList<>(BillTypeHelper.getBillTypesByEntity("test_salbill").keySet()));
		// draft and disabled are also flagged as default, yet the audited, enabled default is the
		// one expected.
		assertEquals(id(preset), id(BillTypeHelper.getBillTypeByEntity("test_salbill")));
	}

	@Test
	void onlyAuditedAndEnabled() {
		assertNull(BillTypeHelper.getBillTypeByNumber("billtype_DRAFT"));
		assertNull(BillTypeHelper.getBillTypeByNumber("billtype_DISABLED"));
		assertNull(BillTypeHelper.getBillTypeByID(draft.getPkValue().toString()));
		assertNull(BillTypeHelper.getBillTypeByID(disabled.getPkValue().toString()));
		// An unknown form yields null, not an empty map.
		assertNull(BillTypeHelper.getBillTypesByEntity("nosuchform"));
		assertNull(BillTypeHelper.getBillTypeByEntity("nosuchform"));
	}
}
