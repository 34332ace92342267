/*
 * Tests the QuoteHelper path: fetchQuoteSchemeFromST turns an org's strategy into a scheme
 * collection, getQuoteCommonConst derives the key info from it, and the key and result lists come
 * from both. The buildQuoteDataSet variants then produce the rows to price. One shared org,
 * strategy, collection and order are built once in data(). The error cases each use fresh orgs
 * from orgWith, so the shared collection is never changed.
 */
package kd.scmc.plat.business.helper.pricemodel.helper;

import static kd.scmc.plat.business.helper.pricemodel.helper.PricingFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteKeyInfo;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeColl;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeInfo;

class QuoteHelperTest {
	/**
	 * Matches on material (entry) and grade (header), and returns the entry price and the header
	 * discountrate.
	 */
	static final String[] BY_GRADE = { "priceentry.material = billentry.material", "grade = grade", "priceentry.price -> billentry.price",
			"discountrate -> discountrate" };
	/**
	 * Set once in data() and read by every test.
	 */
	static DynamicObject org, m1, so;
	static QuoteSchemeColl coll;

	/** An org whose strategy holds the given (scheme, termination sign, pre-condition) entries. */
	static Long orgWith(Object... entries) {
		// A new org, so this strategy is the only one it has.
		DynamicObject o = org();
		save(strategy(o, entries));
		return id(o);
	}

	@BeforeAll
	static void data() {
		org = org();
		m1 = material();
		// Five schemes, of which only a and d should survive: off is disabled, other prices the
		// source bill, draft is unaudited, and d has one quantity condition and no results.
		DynamicObject a = scheme("a", BY_GRADE), off = scheme("off", BY_GRADE, "enable", "0"), other = scheme("other", BY_GRADE, "quoteentity", SOURCE),
				draft = scheme("draft", BY_GRADE, "status", "A"), d = scheme("d", new String[] { "priceentry.qtyfrom <= billentry.qty" });
		// Entries are triples; a gets termination sign priceentry.price and a bizdate
		// pre-condition, and the other four get empty ones.
		DynamicObject st = strategy(org, a, "priceentry.price", crCond("bizdate", ">=", "2024-01-01"), off, "", "", other, "", "", draft, "", "",
				d, "", "");
		// Index 4 is the fifth entry (scheme d). Its pre-condition is set through qu_precondition,
		// and the test below expects it as d's filter.
		st.getDynamicObjectCollection("entryentity").get(4).set("qu_precondition", crCond("grade", "=", "VIP"));
		save(st);
		coll = QuoteHelper.fetchQuoteSchemeFromST(id(org), BILL);
		// One order with two lines of m1, qty 5 and 7.
		so = order(org, "2024-03-01", "VIP", m1, 5, m1, 7);
	}

	@Test
	void fetchQuoteSchemeFromST() {
		List<String> got = new ArrayList<>();
		for (QuoteSchemeInfo i : coll.getQuoteSchemeInfos())
			got.add(i.getName() + "/" + i.getSeq() + "/" + i.getTerminationSign() + "/" + i.getQuotePreFilter());
		// Only a and d remain, keeping their strategy positions 1 and 5. The termination sign
		// appears as right__priceentry__price, and each pre-condition is wrapped as 1 = 1 and
		// (...) with the date widened to a timestamp.
		assertEquals(List.of("a/1/right__priceentry__price/1 = 1 and (bizdate >= '2024-01-01 00:00:00')",
				"d/5//1 = 1 and (grade = 'VIP')"), got);
	}

	@Test
	void fetchQuoteSchemeFromSTErrors() {
		// These are three failing setups: no strategy, a strategy whose scheme prices another
		// bill, and one whose only scheme is disabled.
		assertEquals("取价失败：取价组织未维护取价策略。", bizError(() -> QuoteHelper.fetchQuoteSchemeFromST(id(org()), BILL)));
		Long otherOnly = orgWith(scheme("x", BY_GRADE, "quoteentity", SOURCE), "", "");
		assertEquals("取价失败：取价策略中未找到取价单匹配的取价方案。", bizError(() -> QuoteHelper.fetchQuoteSchemeFromST(otherOnly, BILL)));
		Long offOnly = orgWith(scheme("y", BY_GRADE, "enable", "0"), "", "");
		assertEquals("取价失败：取价组织的取价策略中未找到有效的取价方案。", bizError(() -> QuoteHelper.fetchQuoteSchemeFromST(offOnly, BILL)));
	}

	@Test
	void keys() {
		QuoteKeyInfo qcc = QuoteHelper.getQuoteCommonConst(BILL, coll);
		// Entry pricing keys each row by the bill id, entry id and entry seq. The discountrate
		// result is a header field, so hasHeadPriceField is true.
		assertEquals("billentry/true/[left__id, left__billentry.id, left__billentry.seq]",
				qcc.getEntryName() + "/" + qcc.hasHeadPriceField() + "/" + qcc.getLEFTIDFIELDS());
		// The entry keys include qty because of d's qtyfrom condition, and bizdate comes from a's
		// pre-condition. The result list holds only the termination field billentry.price, not
		// discountrate.
		String keys = "entry=[billentry.id, billentry.seq, billentry.material, billentry.qty], header=[id, grade, bizdate], result=[billentry.price]";
		assertEquals("{" + keys + "}", new TreeMap<>(QuoteHelper.getHeaderAndEntryKeys(coll, qcc)).toString());
		assertEquals("{" + keys + ", success=true}", new TreeMap<>(QuoteHelper.getHeaderAndEntryKeysWithFlag(coll, qcc)).toString());
		// The aliases turn dots into __ and map to field captions.
		assertEquals("{left__billentry__price=单价, left__discountrate=折扣率}",
				QuoteHelper.getQuoteResultAliasName(coll, BILL, coll.getQuoteSchemeInfos().get(0).getQuoteResultsAlias()).toString());
		assertEquals(List.of("billentry.price"), QuoteHelper.getResultFiled(id(org), BILL));
		// Two identical key infos pass without an error.
		QuoteHelper.crossOrgValidate(List.of(qcc, qcc));
	}

	@Test
	void keysRules() {
		// head-only schemes: no entry keys; without a termination sign there is no result field
		DynamicObject head = scheme("head", new String[] { "grade = grade", "discountrate -> discountrate" });
		Long headOrg = orgWith(head, "", "");
		QuoteSchemeColl headColl = QuoteHelper.fetchQuoteSchemeFromST(headOrg, BILL);
		QuoteKeyInfo headQcc = QuoteHelper.getQuoteCommonConst(BILL, headColl);
		// A scheme with header fields only has no entry, so the only id key is left__id.
		assertEquals("0/[left__id]", headQcc.getEntryCount() + "/" + headQcc.getLEFTIDFIELDS());
		assertNull(QuoteHelper.getResultFiled(headOrg, BILL));
		// Without a termination sign, building the keys fails. With discountrate as the sign, on
		// the next line, the result is [discountrate].
		assertEquals("取价失败：当前取价策略中的取价方案对应的取价终止字段在方案中已经被删除。",
				bizError(() -> QuoteHelper.getHeaderAndEntryKeys(headColl, headQcc)));
		assertEquals("{entry=[], header=[id, grade], result=[discountrate]}", new TreeMap<>(
				QuoteHelper.getHeaderAndEntryKeys(QuoteHelper.fetchQuoteSchemeFromST(orgWith(head, "discountrate", ""), BILL), headQcc)).toString());
		// a scheme on two entries is refused; orgs pricing on different entries do not mix
		QuoteSchemeColl twoEntries = QuoteHelper.fetchQuoteSchemeFromST(orgWith(scheme("two", new String[] {
				"priceentry.material = billentry.material", "priceentry.price -> planentry.planamount" }), "", ""), BILL);
		assertEquals("取价失败：取价策略中的取价方案配置了超过1个取价分录，目前不支持多分录取价。",
				bizError(() -> QuoteHelper.getQuoteCommonConst(BILL, twoEntries)));
		QuoteKeyInfo plan = QuoteHelper.getQuoteCommonConst(BILL, QuoteHelper.fetchQuoteSchemeFromST(
				orgWith(scheme("plan", new String[] { "grade = grade", "priceentry.price -> planentry.planamount" }), "", ""), BILL));
		QuoteKeyInfo qcc = QuoteHelper.getQuoteCommonConst(BILL, coll);
		// Entry pricing mixed with header-only pricing, and pricing on billentry mixed with
		// planentry, each raise their own message.
		assertEquals("取价失败：不支持单头和分录同时取价以及多分录同时取价。",
				bizError(() -> QuoteHelper.crossOrgValidate(List.of(qcc, headQcc))));
		assertEquals("取价失败：同一单据取价方案在不同组织下配置了不同的取价分录，目前不支持多分录取价。",
				bizError(() -> QuoteHelper.crossOrgValidate(List.of(qcc, plan))));
	}

	/** The quote rows of the order: its keys, and the fields the schemes need. */
	static List<String> expected(String qty2) {
		// A column header line comes first. The id columns keep dots (left__billentry.id), while
		// the field columns use __.
		List<String> l = new ArrayList<>(List.of("{left__billentry.id=Long, left__billentry.seq=Integer, left__billentry__material=Long, "
				+ "left__billentry__qty=BigDecimal, left__bizdate=Date, left__grade=String, left__id=Long}"));
		// One row per order line, with seq counted from 1; only the qty differs between the two
		// lines.
		for (int i = 0; i < 2; i++)
			l.add("{left__billentry.id=" + so.getDynamicObjectCollection("billentry").get(i).getPkValue() + ", left__billentry.seq=" + (i + 1)
					+ ", left__billentry__material=" + m1.getPkValue() + ", left__billentry__qty=" + (i == 0 ? "5" : qty2) + ", left__bizdate="
					+ day("2024-03-01") + ", left__grade=VIP, left__id=" + so.getPkValue() + "}");
		return l;
	}

	@Test
	void quoteDataSets() {
		QuoteKeyInfo qcc = QuoteHelper.getQuoteCommonConst(BILL, coll);
		assertEquals(expected("7"), rows(QuoteHelper.buildQuoteDataSet(new DynamicObject[] { so }, BILL, coll, qcc)));
		// Loading by id from the saved order gives the same rows.
		assertEquals(expected("7"), rows(QuoteHelper.buildQuoteDataSetByIDs(new Long[] { id(so) }, coll, BILL, qcc)));
		List<Map<String, Object>> maps = new ArrayList<>();
		for (DynamicObject e : so.getDynamicObjectCollection("billentry"))
			maps.add(new HashMap<>(Map.of("grade", "VIP", "bizdate", day("2024-03-01"), "billentry.material", m1.getPkValue(),
					"id", so.getPkValue(), "billentry.id", e.getPkValue(), "billentry.seq", maps.size() + 1)));
		// HashMap copies allow this put. The second map has no qty and is expected as 0, hence
		// expected("0").
		maps.get(0).put("billentry.qty", 5);
		assertEquals(expected("0"), rows(QuoteHelper.buildQuoteDataSetByMap(maps, BILL, coll, qcc)));
		// The light row meta drops the entry prefix and types both results as BigDecimal.
		assertEquals("{discountrate=BigDecimal, price=BigDecimal}",
				meta(DataSetHelper.getRowMetaLight(BILL, qcc, new ArrayList<>(List.of("billentry.price", "discountrate")))));
	}

	@Test
	void quoteDataSetsRules() {
		// without a table the columns are typed from the metadata; head pricing gives one row per bill
		QuoteKeyInfo qcc = QuoteHelper.getQuoteCommonConst(BILL, coll);
		qcc.setHasTable(false);
		assertEquals(expected("7"), rows(QuoteHelper.buildQuoteDataSet(new DynamicObject[] { so }, BILL, coll, qcc)));
		QuoteSchemeColl head = QuoteHelper.fetchQuoteSchemeFromST(orgWith(scheme("head", new String[] { "grade = grade" }), "", ""), BILL);
		// Header-only pricing gives one row per bill, holding just its id and grade.
		assertEquals(List.of("{left__grade=String, left__id=Long}", "{left__grade=VIP, left__id=" + so.getPkValue() + "}"),
				rows(QuoteHelper.buildQuoteDataSet(new DynamicObject[] { so }, BILL, head, QuoteHelper.getQuoteCommonConst(BILL, head))));
		// This order is saved with no lines. Mixed with so, it makes the whole build fail.
		DynamicObject empty = save(obj(BILL, "billno", next("SO"), "grade", "VIP"));
		assertEquals("取价失败：取价单据未维护分录信息。", bizError(() -> QuoteHelper.buildQuoteDataSet(new DynamicObject[] { so, empty }, BILL, coll, qcc)));
		// An empty map list is refused.
		assertEquals("取价失败：未向取价服务接口传递取价单据信息。", bizError(() -> QuoteHelper.buildQuoteDataSetByMap(List.of(), BILL, coll, qcc)));
	}
}
