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
	static List<Object> schemes = new ArrayList<>(), strategies = new ArrayList<>();

	/** A scheme without a use unless one is given; t3_purbill's main org is a purchase org, t3_bill's a sales org. */
	static Object scheme(String number, DynamicObject org, String source, String quote, String use) {
		Object id = id(save("plat_quotescheme", "number", number, "org", org, "pricesourceentity", source, "quoteentity", quote, "use", use));
		schemes.add(id);
		return id;
	}

	static String useAndDivide(Object scheme) {
		DynamicObject s = BusinessDataServiceHelper.loadSingle(scheme, "plat_quotescheme");
		return s.getString("use") + "/" + s.getBoolean("orgdivide");
	}

	@BeforeAll
	static void data() {
		save("bos_entityobject", "id", "t3_bill", "number", "t3_bill");
		save("bos_entityobject", "id", "t3_purbill", "number", "t3_purbill");
		purSal = org("t3_q_PURSAL", "01,02,03");
		sal = org("t3_q_SAL", "01,03");
		other = org("t3_q_OTHER", "01");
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
		Object s = scheme("t3_q_1", purSal, "t3_purbill", "t3_bill", "");
		UpgradeQuoteSchemeHelper.update();
		assertEquals("pur/false", useAndDivide(s));
	}

	@Test
	void updateRules() {
		Object salOnly = scheme("t3_q_2", sal, "t3_purbill", "t3_bill", "");
		Object sourceFirst = scheme("t3_q_3", purSal, "t3_bill", "t3_purbill", "");
		Object noFunction = scheme("t3_q_4", other, "t3_purbill", "t3_bill", "");
		Object noOrg = scheme("t3_q_5", null, "t3_purbill", "t3_bill", "");
		Object hasUse = scheme("t3_q_6", purSal, "t3_bill", "t3_bill", "pur");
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
		try (DataSet ds = DB.queryDataSet("t3", DBRoute.of("scm"), "select fcreateorgid, fuseorgid from T_plat_QuoteStrategy_u where fdataid = ?",
				new Object[] { strategy })) {
			for (Row r : ds)
				l.add(r.getLong("fcreateorgid") + "/" + r.getLong("fuseorgid"));
		}
		return l;
	}

	@Test
	void updateQuoteStrategy() {
		Object own = strategy("t3_q_S1", purSal, "7");
		Object global = strategy("t3_q_S2", purSal, "5");
		Object noOrg = strategy("t3_q_S3", null, "7");
		UpgradeQuoteSchemeHelper.updateQuoteStrategy();
		UpgradeQuoteSchemeHelper.updateQuoteStrategy();
		assertEquals(List.of(id(purSal) + "/" + id(purSal)), useOrgRows(own));
		assertEquals(List.of(), useOrgRows(global));
		assertEquals(List.of(), useOrgRows(noOrg));
	}
}
