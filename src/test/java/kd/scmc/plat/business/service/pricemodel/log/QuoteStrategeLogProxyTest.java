/*
 * Tests that QuoteStrategeLogProxy records rows that no strategy priced, and why. log() builds the
 * quote data set of the PriceLogData order from the fixture org's strategies. It hands rows 1, 2–3
 * and 4 to the three setters of a proxy for the given log org. The test reads the logs after the
 * try block has closed the proxy. A closed log writes nothing. An open one writes one record per
 * row, in row order, with the reason for that row.
 */
package kd.scmc.plat.business.service.pricemodel.log;

import static kd.scmc.plat.business.helper.pricemodel.helper.PricingFixture.*;
import static kd.scmc.plat.business.service.pricemodel.log.PriceLogData.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.plat.business.helper.pricemodel.helper.QuoteNewHelper;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteKeyInfo;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteStrategeColl;

class QuoteStrategeLogProxyTest {
	/** Sends the fixture order's rows 1, 2-3 and 4 to the strategy log as taken by no strategy, by several, by one without a scheme. */
	static void log(DynamicObject logOrg, boolean open) {
		QuoteStrategeColl strategies = QuoteNewHelper.fetchQuoteSchemeFromST(id(org), BILL);
		QuoteKeyInfo qcc = QuoteNewHelper.getQuoteCommonConst(BILL, strategies);
		DataSet rows = QuoteNewHelper.buildQuoteDataSet(new DynamicObject[] { order }, BILL, strategies, qcc);
		try (QuoteStrategeLogProxy log = new QuoteStrategeLogProxy(open, id(logOrg), BILL, qcc)) {
			// The first two filters run on copies so that rows is still whole for the last filter,
			// which uses rows itself.
			log.setMissedStrategeDataSet(rows.copy().filter("left__billentry.seq = 1"));
			log.setMultiStrategeDataSet(rows.copy().filter("left__billentry.seq in (2, 3)"));
			log.setNoExistsSchemeDataSet(rows.filter("left__billentry.seq = 4"));
		}
	}

	@Test
	void strategyLog() {
		// org3 is new, so any logs found for it come from this test alone.
		pricing();
		DynamicObject org3 = org();
		log(org3, false);
		assertEquals(0, logs(org3).length);
		log(org3, true);
		DynamicObject[] logs = logs(org3);
		// Reasons in row order: rows 2 and 3 were both handed in as taken by several strategies.
		String[] reasons = { "获取取价策略失败，没有命中取价策略", "获取取价策略失败，命中多条取价策略", "获取取价策略失败，命中多条取价策略", "命中的取价策略中没有有效的取价方案" };
		assertEquals(4, logs.length);
		for (int i = 0; i < 4; i++) {
			assertEquals(order.getPkValue() + "__" + entryId(i), logs[i].getString("logkey"));
			assertEquals(i + 1, logs[i].getInt("quotebillseq"));
			assertEquals("A 未找到匹配的价格", logs[i].getString("logtype") + " " + logs[i].getString("logresult"));
			// The reason appears in the markdown between heading marks and after a full-width
			// space (U+3000).
			assertTrue(logs[i].getString("logjson_tag").contains("#### \u3000" + reasons[i] + "  ####"), logs[i].getString("logjson_tag"));
		}
	}
}
