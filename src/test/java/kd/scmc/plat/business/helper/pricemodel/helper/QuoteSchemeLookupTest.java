/*
 * Tests three quote lookups on the shared pricing data: the quote-bill filter that
 * registerQuoteBill puts into an F7 list, the map of schemes that fetchQuoteScheme4QuoteLog
 * returns, and the key generateLogKey makes for a price log. data() runs once before the tests. It
 * adds two entity records and two schemes of the fixture org that the org-filtered lookup must
 * leave out: one in status A and one in status C that quotes test_notablebill.
 */
package kd.scmc.plat.business.helper.pricemodel.helper;

import static kd.scmc.plat.business.helper.pricemodel.helper.PricingFixture.*;
import static kd.scmc.plat.business.service.pricemodel.log.PriceLogData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

class QuoteSchemeLookupTest {
	static DynamicObject draft, noTable;

	@BeforeAll
	static void data() {
		// pricing() builds the shared org, scheme and order on its first call only and returns at
		// once after that, so every test class that uses it can call it.
		pricing();
		// The entity records must exist before the schemes below name them in quoteentity.
		for (String e : new String[] { "test_quotebill", "test_notablebill" })
			save(obj("bos_entityobject", "id", e, "number", e));
		DynamicObject org4 = org();
		// a scheme not audited yet, and one quoting an entity without a table of its own
		draft = save(obj("plat_quotescheme", "number", "lookup_DRAFT", "status", "A", "enable", "1", "org", org4, "use", "sal", "quoteentity", "test_quotebill"));
		noTable = save(obj("plat_quotescheme", "number", "lookup_NOTABLE", "status", "C", "enable", "1", "org", org4, "use", "sal", "quoteentity", "test_notablebill"));
	}

	@Test
	void registerQuoteBill() {
		ListShowParameter list = new ListShowParameter();
		// A filter is set first so the test can check that registerQuoteBill joins its list of
		// bill numbers to it with "or" and does not replace it.
		list.getListFilterParameter().getQFilters().add(new QFilter("number", "like", "test%"));
		QuoteNewHelper.registerQuoteBill(new BeforeF7SelectEvent(list));
		String filter = list.getListFilterParameter().getFilter().toString();
		assertTrue(filter.startsWith("number like 'test%' or (number in ("), filter);
		// test_salorder must be offered, and the two entities quoted only by the draft and
		// no-table schemes must not be.
		assertTrue(filter.contains("'test_salorder'") && !filter.contains("test_quotebill") && !filter.contains("test_notablebill"), filter);

		ListShowParameter unfiltered = new ListShowParameter();
		// With no filter on the list, registerQuoteBill leaves the list's filter null.
		QuoteNewHelper.registerQuoteBill(new BeforeF7SelectEvent(unfiltered));
		assertNull(unfiltered.getListFilterParameter().getFilter());
	}

	@Test
	void schemesAndKeyForTheLog() {
		// Given an org id, the result is keyed by scheme pk and holds the fixture scheme, whose
		// quote entity is BILL, but neither extra scheme.
		Map<Object, DynamicObject> ofOrg = QuoteHelper.fetchQuoteScheme4QuoteLog(id(org));
		assertEquals(BILL, ofOrg.get(scheme.getPkValue()).getDynamicObject("quoteentity").getPkValue());
		assertFalse(ofOrg.containsKey(draft.getPkValue()) || ofOrg.containsKey(noTable.getPkValue()));
		// A null org drops the filters that left out draft and noTable, so all three schemes come
		// back.
		Map<Object, DynamicObject> all = QuoteHelper.fetchQuoteScheme4QuoteLog(null);
		assertTrue(all.containsKey(scheme.getPkValue()) && all.containsKey(draft.getPkValue()) && all.containsKey(noTable.getPkValue()));

		// a log of an entry row is keyed by bill and row; a log of a whole bill (no entry id) by the bill
		DynamicObject log = new DynamicObject(EntityMetadataCache.getDataEntityType("plat_quotelog"));
		log.set("quotebillid", 71L);
		log.set("quotebillentryid", 72L);
		assertEquals("71__72", QuoteLogTreeNodeHelper.generateLogKey(log));
		log.set("quotebillentryid", 0L);
		// An entry id of 0 counts as no entry id, so the key drops to the bill id alone.
		assertEquals("71", QuoteLogTreeNodeHelper.generateLogKey(log));
	}
}
