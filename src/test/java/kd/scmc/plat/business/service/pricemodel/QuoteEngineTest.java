/*
 * Tests the three quote engines on price lists, schemes and strategies built with PricingFixture.
 * data() gives org A a strategy that runs s1 (VIP grade prices, sorted by priority, with a 2024
 * date pre-condition, stopping once a price is found) and then s2 (qty breaks on the ALL list). It
 * also saves the VIP and ALL lists and a VIP order of four rows. key() builds the keys of a result
 * map. text() turns its values into strings. expect() builds the expected map, which always holds
 * "success"="true". Each test prices an order through PricingFixture.quote with one engine and
 * compares the result with expect().
 */
package kd.scmc.plat.business.service.pricemodel;

import static kd.scmc.plat.business.helper.pricemodel.helper.PricingFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class QuoteEngineTest {
	/**
	 * All are set in data() and shared by the tests; so is the order that most tests price.
	 */
	static DynamicObject orgA, m1, m2, m3, s1, s2, all, so;

	/** Org A: s1 prices VIP orders dated 2024 from a grade price list (top priority) and terminates; s2 uses qty breaks. */
	@BeforeAll
	static void data() {
		orgA = org(); m1 = material(); m2 = material(); m3 = material();
		s1 = scheme("grade price", new String[] { "priceentry.material = billentry.material", "grade = grade",
				"priceentry.price -> billentry.price", "discountrate -> discountrate", "priceentry.priority asc" });
		s2 = scheme("qty breaks", new String[] { "priceentry.material = billentry.material",
				"priceentry.qtyfrom <= billentry.qty", "priceentry.qtyto >= billentry.qty", "priceentry.price -> billentry.price" });
		save(strategy(orgA, s1, "priceentry.price", crCond("bizdate", ">=", "2024-01-01"), s2, "", ""));
		// The VIP list has two m1 rows at 9 and 8; s1 sorts by priority ascending, so m1 takes 8.
		DynamicObject vip = priceList(orgA, "VIP", m1, 0, 0, 9, 2, m1, 0, 0, 8, 1);
		vip.set("discountrate", 0.9);
		save(vip);
		// The ALL list has m1 at 12, m2 at 20 for small quantities and 18 for large ones, and two
		// m3 rows at 5 and 6. s2 has no sort, so m3 finds two prices and takes none.
		all = priceList(orgA, "ALL", m1, 0, 100, 12, 0, m2, 0, 10, 20, 0, m2, 10, 1000, 18, 0, m3, 0, 100, 5, 0, m3, 0, 100, 6, 0);
		// Row 1 (m1, qty 5) gets 8 from s1. Rows 2 and 3 (m2, qty 5 and 50) miss the VIP list and
		// get 20 and 18 from s2. Row 4 (m3) stays unpriced.
		so = order(orgA, "2024-03-01", "VIP", m1, 5, m2, 5, m2, 50, m3, 1);
	}

	/** Key of an entry row ("id_entryid_seq_field", or with "$$"), or of the head ("id_field") when row < 0. */
	static String key(DynamicObject o, int row, String sep, String field) {
		// For example, row 0 with "_" gives "billid_entryid_1_price", and row -1 gives
		// "billid_discountrate".
		return o.getPkValue() + sep + (row < 0 ? "" : o.getDynamicObjectCollection("billentry").get(row).getPkValue() + sep + (row + 1) + sep) + field;
	}

	static Map<String, String> text(Map<String, Object> m) {
		Map<String, String> t = new TreeMap<>();
		// stripTrailingZeros makes a price such as 8.00 compare as "8". String.valueOf turns a
		// null value into the string "null", which expect() can then match.
		m.forEach((k, v) -> t.put(k, v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v)));
		return t;
	}

	/** Expected map from key, value pairs; each key is also added in its "$$" form when both is set. */
	static Map<String, String> expect(boolean both, String... kv) {
		Map<String, String> m = new TreeMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			// replace changes every underscore, so the field names used here must contain none.
			m.put(kv[i].replace("_", "$$"), kv[i + 1]);
			if (both)
				m.put(kv[i], kv[i + 1]);
		}
		m.put("success", "true");
		return m;
	}

	@Test
	void startQuote() {
		assertEquals(expect(true, key(so, 0, "_", "price"), "8", key(so, 1, "_", "price"), "20", key(so, 2, "_", "price"), "18",
				key(so, -1, "_", "discountrate"), "0.9"), text(quote(QuoteEngine::new, false, orgA, so)));
	}

	@Test
	void startQuoteRules() {
		// the date pre-condition drops a 2023 order from s1, so s2 prices it
		DynamicObject old = order(orgA, "2023-12-01", "VIP", m1, 5);
		// Only s2 runs, so m1 takes the ALL list's 12. No discount rate is set because s1 supplied
		// none.
		assertEquals(expect(true, key(old, 0, "_", "price"), "12"), text(quote(QuoteEngine::new, false, orgA, old)));
		// without termination s2 prices m1 again and overwrites s1's price; the head price stays
		DynamicObject orgB = org();
		save(strategy(orgB, s1, "", "", s2, "", ""));
		DynamicObject one = order(orgB, "2024-03-01", "VIP", m1, 5);
		// s2 prices m1 from the ALL list (12) after s1's 8, and the last price wins; s1's head
		// discount rate of 0.9 stays.
		assertEquals(expect(true, key(one, 0, "_", "price"), "12", key(one, -1, "_", "discountrate"), "0.9"),
				text(quote(QuoteEngine::new, false, orgB, one)));
		// two entries with different head prices: the head price becomes null
		DynamicObject m4 = material(), vip2 = priceList(orgA, "VIP", m4, 0, 0, 30, 1);
		vip2.set("discountrate", 0.8);
		save(vip2);
		DynamicObject two = order(orgA, "2024-03-01", "VIP", m1, 5, m4, 1);
		// The m1 row takes 0.9 from the VIP list and the m4 row 0.8 from vip2, so the single head
		// field cannot hold both.
		assertEquals(expect(true, key(two, 0, "_", "price"), "8", key(two, 1, "_", "price"), "30", key(two, -1, "_", "discountrate"), "null"),
				text(quote(QuoteEngine::new, false, orgA, two)));
		// an org-divided scheme sees only the price lists of the strategy's org; otherwise two candidates, no sort: no price
		DynamicObject m5 = material(), orgC = org(), orgD = org();
		priceList(orgC, "", m5, 0, 0, 7, 0);
		priceList(orgD, "", m5, 0, 0, 6, 0);
		String[] byMaterial = { "priceentry.material = billentry.material", "priceentry.price -> billentry.price" };
		save(strategy(orgC, scheme("own org", byMaterial, "orgdivide", true), "", ""));
		save(strategy(orgD, scheme("any org", byMaterial), "", ""));
		DynamicObject five = order(orgC, "2024-03-01", "", m5, 1);
		assertEquals(expect(true, key(five, 0, "_", "price"), "7"), text(quote(QuoteEngine::new, false, orgC, five)));
		// The order of orgC is priced under orgD's strategy. That scheme sees both lists (7 and 6)
		// and has no sort, so the map holds only "success".
		assertEquals(expect(true), text(quote(QuoteEngine::new, false, orgD, five)));
	}

	static String quoteError(DynamicObject scheme, String termination) {
		DynamicObject org = org();
		// Each error case gets a new org whose only strategy runs the given scheme. bizError
		// returns the message of the business exception that quote throws.
		save(strategy(org, scheme, termination, ""));
		return bizError(() -> quote(QuoteEngine::new, false, org, so));
	}

	@Test
	void startQuoteErrors() {
		assertEquals("取价失败：取价方案[bad join]的取价条件字段类型不匹配，错误的取价条件字段是[billentry.qty]。",
				quoteError(scheme("bad join", new String[] { "grade = billentry.qty", "priceentry.price -> billentry.price" }), ""));
		// s2 has no field named priceentry.priority, so a termination sign of that name is
		// rejected.
		assertEquals("取价失败：当前取价策略中的取价方案对应的取价终止字段在方案中已经被删除，错误方案是[qty breaks]。", quoteError(s2, "priceentry.priority"));
		assertEquals("取价方案[twice]的字段映射分录中存在重复配置的取价字段。", quoteError(scheme("twice", new String[] {
				"priceentry.material = billentry.material", "priceentry.price -> billentry.price", "priceentry.qtyfrom -> billentry.price" }), ""));
	}

	@Test
	void quoteParamEngine() {
		// expect(false) keeps only the "$$" keys. Every row that gets a price also gets an iscover
		// entry, and the head discount rate is still returned.
		assertEquals(expect(false, key(so, 0, "_", "price"), "8", key(so, 0, "_", "iscover"), "true", key(so, 1, "_", "price"), "20",
				key(so, 1, "_", "iscover"), "true", key(so, 2, "_", "price"), "18", key(so, 2, "_", "iscover"), "true",
				key(so, -1, "_", "discountrate"), "0.9"), text(quote(QuoteParamEngine::new, false, orgA, so)));
	}

	@SuppressWarnings("unchecked")
	@Test
	void quoteMultiEngine() {
		DynamicObject org = org(), m9 = material(), o = order(org, "2024-03-01", "", m3, 1, m9, 1);
		save(strategy(org, scheme("all prices", new String[] { "priceentry.material = billentry.material",
				"priceentry.price -> billentry.price", "priceentry.price desc" }, "returnpattern", "B"), "", ""));
		Map<String, Object> r = quote(QuoteMultiEngine::new, false, org, o);
		List<String> prices = new ArrayList<>();
		// Multi-engine rows are keyed "billid__entryid__seq"; the trailing separator that key()
		// adds before the empty field is cut off.
		for (Map<String, Object> p : (List<Map<String, Object>>) r.get(key(o, 0, "__", "").replaceAll("__$", "")))
			prices.add(text(p).toString());
		// One entry per row plus "success".
		assertEquals(3, r.size());
		String src = "quotesrcbill=test_pricelist, quotesrcno=" + all.getString("billno");
		// m3 gets both ALL rows, 6 before 5, each with the source bill and its row number on the
		// list (rows 5 and 4).
		assertEquals(List.of("{iscover=true, price=6, " + src + ", quotesrcseq=5}", "{iscover=true, price=5, " + src + ", quotesrcseq=4}"), prices);
		// m9 is on no list, so its row has an empty list and is not left out.
		assertEquals(List.of(), r.get(key(o, 1, "__", "").replaceAll("__$", "")));
	}
}
