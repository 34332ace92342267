/*
 * Tests QuoteNewHelper, which works per strategy. fetchQuoteSchemeFromST collects the strategies
 * an org may use (its own and those shared to it through T_plat_QuoteStrategy_u), each with its
 * bill conditions and its schemes for the bill. Key info, key lists and quote data sets then
 * follow as in QuoteHelper. data() builds two orgs and shares one strategy of y with x by a direct
 * insert.
 */
package kd.scmc.plat.business.helper.pricemodel.helper;

import static kd.scmc.plat.business.helper.pricemodel.helper.PricingFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteKeyInfo;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteStrategeColl;

class QuoteNewHelperTest {
	/**
	 * Material is the only match and the entry price the only result, so no header price field is
	 * expected.
	 */
	static final String[] BY_MATERIAL = { "priceentry.material = billentry.material", "priceentry.price -> billentry.price" };
	static DynamicObject x, st1, st2, st3, st4;
	static QuoteStrategeColl coll;

	/** Org x: its own strategies st1 (bill condition grade = VIP), st3 (conditions only for another bill), st4 (no scheme for the bill), and st2 of org y shared to x. */
	@BeforeAll
	static void data() {
		x = org();
		DynamicObject y = org();
		st1 = strategy(x, scheme("n1", BY_MATERIAL), "priceentry.price", crCond("bizdate", ">=", "2024-01-01"));
		// Bill conditions are kept per quoted bill; only the BILL row, grade = VIP, is expected to
		// apply.
		row(st1, "conditionentryentity", "quotebill", BILL, "qs_precondition_tag", crCond("grade", "=", "VIP"));
		row(st1, "conditionentryentity", "quotebill", SOURCE, "qs_precondition_tag", crCond("grade", "=", "X"));
		st3 = strategy(x, scheme("n3", BY_MATERIAL), "", "");
		// st3's only condition row names another bill, so its filter for BILL is expected to be 1
		// != 1.
		row(st3, "conditionentryentity", "quotebill", SOURCE, "qs_precondition_tag", "");
		st4 = strategy(x, scheme("n4", BY_MATERIAL, "quoteentity", SOURCE), "", "");
		st2 = strategy(y, scheme("n2", BY_MATERIAL), "", "");
		// A fifth strategy of y, never shared to x, so scheme n5 must not appear.
		for (DynamicObject s : new DynamicObject[] { st1, st2, st3, st4, strategy(y, scheme("n5", BY_MATERIAL), "", "") })
			save(s);
		// Marks st2 (created by y) as used by x.
		DB.execute(DBRoute.of("scm"), "insert into T_plat_QuoteStrategy_u(fdataid,fcreateorgid,fuseorgid) values(?,?,?)", id(st2), id(y), id(x));
		coll = QuoteNewHelper.fetchQuoteSchemeFromST(id(x), BILL);
	}

	@Test
	void fetchQuoteSchemeFromST() {
		Map<Object, String> conditions = new HashMap<>(), schemes = new HashMap<>();
		// Each strategy's condition filters are joined with ";".
		coll.getMapping().forEach((k, v) -> conditions.put(k, v.stream().map(c -> c.getQs_preFilter().toString()).collect(Collectors.joining(";"))));
		coll.getSchemeCollMapping().forEach((k, v) -> schemes.put(k, v.getQuoteSchemeInfos().get(0).getName()));
		// Strategies without condition rows get 1 = 1. st4 has a condition entry, but because its
		// scheme prices the source bill it is missing from the scheme map and the strategy list.
		assertEquals(Map.of(id(st1), "1 = 1 and (grade = 'VIP')", id(st2), "1 = 1", id(st3), "1 != 1", id(st4), "1 = 1"), conditions);
		assertEquals(Map.of(id(st1), "n1", id(st2), "n2", id(st3), "n3"), schemes);
		assertEquals(Set.of(id(st1), id(st2), id(st3)), coll.getQuoteStrateges().stream().map(DynamicObject::getPkValue).collect(Collectors.toSet()));
		// the strategies were brought up to date first: st1 is used by its own org
		try (DataSet u = DB.queryDataSet("QuoteNewHelperTest", DBRoute.of("scm"), "select fuseorgid from T_plat_QuoteStrategy_u where fdataid = ?", new Object[] { id(st1) })) {
			assertEquals(id(x), u.iterator().next().getLong("fuseorgid"));
		}
	}

	@Test
	void fetchQuoteSchemeFromSTErrors() {
		assertEquals("取价失败：取价组织未维护取价策略。", bizError(() -> QuoteNewHelper.fetchQuoteSchemeFromST(id(org()), BILL)));
		// A disabled scheme and a scheme for another bill both report that no valid scheme was
		// found.
		for (DynamicObject s : new DynamicObject[] { scheme("off", BY_MATERIAL, "enable", "0"), scheme("src", BY_MATERIAL, "quoteentity", SOURCE) }) {
			DynamicObject o = org();
			save(strategy(o, s, "", ""));
			assertEquals("取价失败：取价组织的取价策略中未找到有效的取价方案。", bizError(() -> QuoteNewHelper.fetchQuoteSchemeFromST(id(o), BILL)));
		}
	}

	@Test
	void keys() {
		QuoteKeyInfo qcc = QuoteNewHelper.getQuoteCommonConst(BILL, coll);
		// One entry, no header price field, and a table.
		assertEquals("billentry/1/false/true", qcc.getEntryName() + "/" + qcc.getEntryCount() + "/" + qcc.hasHeadPriceField() + "/" + qcc.isHasTable());
		// The header keys grade and bizdate come from st1's bill condition and pre-condition. No
		// qty is listed because no scheme compares it.
		String keys = "entry=[billentry.id, billentry.seq, billentry.material], header=[id, grade, bizdate], result=[billentry.price]";
		assertEquals("{" + keys + "}", new TreeMap<>(QuoteNewHelper.getHeaderAndEntryKeys(coll, qcc)).toString());
		assertEquals("{" + keys + ", success=true}", new TreeMap<>(QuoteNewHelper.getHeaderAndEntryKeysWithFlag(coll, qcc)).toString());
	}

	@Test
	void keysRules() {
		DynamicObject o = org();
		save(strategy(o, scheme("two", new String[] { "priceentry.material = billentry.material", "priceentry.price -> planentry.planamount" }), "", ""));
		QuoteStrategeColl two = QuoteNewHelper.fetchQuoteSchemeFromST(id(o), BILL);
		assertEquals("取价失败：取价策略中的取价方案配置了超过1个取价分录，目前不支持多分录取价。", bizError(() -> QuoteNewHelper.getQuoteCommonConst(BILL, two)));
		QuoteKeyInfo qcc = QuoteNewHelper.getQuoteCommonConst(BILL, coll);
		String gone = "取价失败：当前取价策略中的取价方案对应的取价终止字段在方案中已经被删除。";
		// two's strategy entry has no termination sign, so both key builders fail with the same
		// message.
		assertEquals(gone, bizError(() -> QuoteNewHelper.getHeaderAndEntryKeys(two, qcc)));
		assertEquals(gone, bizError(() -> QuoteNewHelper.getHeaderAndEntryKeysWithFlag(two, qcc)));
	}

	@Test
	void quoteDataSets() {
		// One order of x with two lines of a new material.
		DynamicObject m = material(), so = order(x, "2024-03-01", "VIP", m, 5, m, 7);
		QuoteKeyInfo qcc = QuoteNewHelper.getQuoteCommonConst(BILL, coll);
		List<String> expected = new ArrayList<>(List.of("{left__billentry.id=Long, left__billentry.seq=Integer, left__billentry__material=Long, left__bizdate=Date, left__grade=String, left__id=Long}"));
		List<Map<String, Object>> maps = new ArrayList<>();
		for (DynamicObject e : so.getDynamicObjectCollection("billentry")) {
			// seq is the list size before the add, so it is 1, then 2.
			maps.add(Map.of("grade", "VIP", "bizdate", day("2024-03-01"), "billentry.material", m.getPkValue(), "id", so.getPkValue(),
					"billentry.id", e.getPkValue(), "billentry.seq", maps.size() + 1));
			// After the add, the size equals the seq just used.
			expected.add("{left__billentry.id=" + e.getPkValue() + ", left__billentry.seq=" + maps.size() + ", left__billentry__material=" + m.getPkValue()
					+ ", left__bizdate=" + day("2024-03-01") + ", left__grade=VIP, left__id=" + so.getPkValue() + "}");
		}
		assertEquals(expected, rows(QuoteNewHelper.buildQuoteDataSet(new DynamicObject[] { so }, BILL, coll, qcc)));
		assertEquals(expected, rows(QuoteNewHelper.buildQuoteDataSetByIDs(new Long[] { id(so) }, coll, BILL, qcc)));
		assertEquals(expected, rows(QuoteNewHelper.buildQuoteDataSetByMap(maps, BILL, coll, qcc)));
		// A null map list gives the same error as an empty one.
		assertEquals("取价失败：未向取价服务接口传递取价单据信息。", bizError(() -> QuoteNewHelper.buildQuoteDataSetByMap(null, BILL, coll, qcc)));
	}
}
