/*
 * Checks how CustomerHelper picks a customer's linkman and address. customer() saves linkman rows
 * flagged as default or invalid, and address() saves separate address records. The expected order
 * is the valid default, then the first valid one, then the customer's own address.
 */
package kd.scmc.plat.business.helper;

import static kd.scmc.plat.business.helper.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class CustomerHelperTest {
	/** A customer with linkmen given as "name:flags" (d = default, x = invalid). */
	static DynamicObject customer(String number, String... linkmen) {
		// bizpartner_address is the fallback text getAddress is expected to return when no address
		// record qualifies.
		DynamicObject c = obj("bd_customer", "number", number, "bizpartner_address", number + " own address");
		for (String l : linkmen) {
			// flags is the part from the colon on, colon included, so every linkman string needs a
			// ':'. Without one, indexOf gives -1 and substring throws.
			String flags = l.substring(l.indexOf(':'));
			row(c, "entry_linkman", "contactperson", l.substring(0, l.indexOf(':')), "isdefault_linkman", flags.contains("d"),
					"invalid", flags.contains("x"));
		}
		return save(c);
	}

	/**
	 * Returns the linkman row's primary key for a name, or null, which is what getLinkman is
	 * compared to.
	 */
	static Object linkman(DynamicObject c, String name) {
		for (DynamicObject l : c.getDynamicObjectCollection("entry_linkman"))
			if (name.equals(l.getString("contactperson")))
				return l.getPkValue();
		return null;
	}

	static void address(DynamicObject c, String detail, boolean isDefault, boolean invalid) {
		save("bd_address", "customerid", c, "detailaddress", detail, "default", isDefault, "invalid", invalid);
	}

	@Test
	void defaultLinkmanAndAddress() {
		DynamicObject c = customer("customer_C1", "ann:dx", "bob:", "cay:d");
		// ann is the default but invalid, so cay, the valid default, is expected.
		assertEquals(linkman(c, "cay"), CustomerHelper.getLinkman(c));
		address(c, "old default", true, true);
		address(c, "plain", false, false);
		address(c, "default", true, false);
		// The valid default wins over both the plain address and the invalid default.
		assertEquals("default", CustomerHelper.getAddress(c));
	}

	@Test
	void fallbacks() {
		DynamicObject c = customer("customer_C2", "ann:dx", "bob:x", "cay:", "dan:");
		// With no valid default, the first valid linkman in row order is taken: cay before dan.
		assertEquals(linkman(c, "cay"), CustomerHelper.getLinkman(c));
		// When every linkman is invalid, or there are none, the result is null.
		assertNull(CustomerHelper.getLinkman(customer("customer_C3", "ann:dx", "bob:x")));
		assertNull(CustomerHelper.getLinkman(customer("customer_C4")));
		assertNull(CustomerHelper.getLinkman(null));

		address(c, "gone", true, true);
		address(c, "first valid", false, false);
		address(c, "second valid", false, false);
		// With no valid default address, the earliest saved valid one is expected.
		assertEquals("first valid", CustomerHelper.getAddress(c));
		DynamicObject none = customer("customer_C5");
		// A customer with no address records falls back to its own address text.
		assertEquals("customer_C5 own address", CustomerHelper.getAddress(none));
		DynamicObject blank = customer("customer_C6");
		address(blank, "", false, false);
		assertEquals("customer_C6 own address", CustomerHelper.getAddress(blank));
		assertEquals("", CustomerHelper.getAddress(null));
	}
}
