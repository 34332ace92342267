/*
 * Tests UpgradeQuoteSchemeHelper.update, which fills in a scheme's use and orgdivide flag, and
 * updateQuoteStrategy, which writes use-org rows for quote strategies. data() saves two entity
 * records and three orgs with different function lists. It also turns on cross-org price fetching
 * for purSal. scheme() and strategy() save a record and add its id to a static list.
 * useAndDivide() and useOrgRows() read the result back from the entity and from the use-org table.
 * cleanUp() then deletes every scheme and strategy those lists hold.
 */
package kd.scmc.plat.business.helper.pricemodel.helper;

import static kd.scmc.plat.business.helper.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

class UpgradeQuoteSchemeHelperTest {
	static DynamicObject purSal, sal, other;
	/**
	 * Static, so the ids saved by all tests reach cleanUp(); each test adds to them through
	 * scheme() and strategy().
	 */
	static List<Object> schemes = new ArrayList<>(), strategies = new ArrayList<>();

	/** A scheme without a use unless one is given; test_purpricelist's main org is a purchase org, test_salbill's a sales org. */
	static Object scheme(String number, DynamicObject org, String source, String quote, String use) {
		// An empty use or a null org is saved as given, so the tests can check how update() treats
		// those cases.
		Object id = id(save("plat_quotescheme", "number", number, "org", org, "pricesourceentity", source, "quoteentity", quote, "use", use));
		schemes.add(id);
		return id;
	}

	static String useAndDivide(Object scheme) {
		DynamicObject s = BusinessDataServiceHelper.loadSingle(scheme, "plat_quotescheme");
		// The use and the flag are joined as "use/flag", so "/true" means the use was left empty
		// and orgdivide was set.
		return s.getString("use") + "/" + s.getBoolean("orgdivide");
	}

	@BeforeAll
	static void data() {
		save("bos_entityobject", "id", "test_salbill", "number", "test_salbill");
		save("bos_entityobject", "id", "test_purpricelist", "number", "test_purpricelist");
		purSal = org("upgrade_PURSAL", "01,02,03");
		sal = org("upgrade_SAL", "01,03");
		other = org("upgrade_OTHER", "01");
		// purchase price fetching may cross orgs for purSal: its purchase schemes need no org isolation
		save("bos_appparam", "app", "pmp", "viewtype", "02", "org", purSal, "paramkey", "crossorgfetchprice", "paramvalue", "true");
	}

	@AfterAll
	static void cleanUp() {
		DeleteServiceHelper.delete("plat_quotescheme", new QFilter[] { new QFilter("id", "in", schemes) });
		DeleteServiceHelper.delete("plat_quotestrategy", new QFilter[] { new QFilter("id", "in", strategies) });
	}

	@Test
	void update() {
		Object s = scheme("upgrade_1", purSal, "test_purpricelist", "test_salbill", "");
		// update() takes no argument and works on every scheme in the table, so this test checks
		// only the scheme it saved. The cross-org parameter on purSal gives a purchase scheme
		// orgdivide false.
		UpgradeQuoteSchemeHelper.update();
		assertEquals("pur/false", useAndDivide(s));
	}

	@Test
	void updateRules() {
		Object salOnly = scheme("upgrade_2", sal, "test_purpricelist", "test_salbill", "");
		Object sourceFirst = scheme("upgrade_3", purSal, "test_salbill", "test_purpricelist", "");
		Object noFunction = scheme("upgrade_4", other, "test_purpricelist", "test_salbill", "");
		Object noOrg = scheme("upgrade_5", null, "test_purpricelist", "test_salbill", "");
		Object hasUse = scheme("upgrade_6", purSal, "test_salbill", "test_salbill", "pur");
		// Expected from the cases below. The source entity's org side decides the use when the org
		// has that side, as for sourceFirst, and otherwise the quote entity's side decides, as for
		// salOnly. An org with neither side gets an empty use but still has orgdivide set. A
		// scheme with no org gets neither. A use that is already set is kept.
		UpgradeQuoteSchemeHelper.update();
		assertEquals("sal/true", useAndDivide(salOnly));
		assertEquals("sal/true", useAndDivide(sourceFirst));
		assertEquals("/true", useAndDivide(noFunction));
		assertEquals("/false", useAndDivide(noOrg));
		assertEquals("pur/false", useAndDivide(hasUse));
	}

	static Object strategy(String number, DynamicObject org, String ctrl) {
		Object id = id(save("plat_quotestrategy", "number", number, "createorg", org, "ctrlstrategy", ctrl));
		strategies.add(id);
		return id;
	}

	static List<String> useOrgRows(Object strategy) {
		List<String> l = new ArrayList<>();
		// Reads the use-org rows straight from the strategy's use table by fdataid.
		// Try-with-resources closes the data set after the loop.
		try (DataSet ds = DB.queryDataSet("UpgradeQuoteSchemeHelperTest", DBRoute.of("scm"), "select fcreateorgid, fuseorgid from T_plat_QuoteStrategy_u where fdataid = ?",
				new Object[] { strategy })) {
			for (Row r : ds)
				l.add(r.getLong("fcreateorgid") + "/" + r.getLong("fuseorgid"));
		}
		return l;
	}

	@Test
	void updateQuoteStrategy() {
		Object own = strategy("upgrade_S1", purSal, "7");
		Object global = strategy("upgrade_S2", purSal, "5");
		Object noOrg = strategy("upgrade_S3", null, "7");
		UpgradeQuoteSchemeHelper.updateQuoteStrategy();
		// The second call checks that a rerun adds no second row for the own-org strategy.
		UpgradeQuoteSchemeHelper.updateQuoteStrategy();
		assertEquals(List.of(id(purSal) + "/" + id(purSal)), useOrgRows(own));
		// Control strategy "5" and a strategy without a create org get no use-org row.
		assertEquals(List.of(), useOrgRows(global));
		assertEquals(List.of(), useOrgRows(noOrg));
	}
}
