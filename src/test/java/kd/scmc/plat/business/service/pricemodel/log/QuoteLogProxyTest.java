package kd.scmc.plat.business.service.pricemodel.log;

import static kd.scmc.plat.business.service.pricemodel.log.T5Data.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scmc.plat.business.helper.pricemodel.helper.QuoteHelper;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteKeyInfo;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteParam;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeColl;
import kd.scmc.plat.business.service.pricemodel.QuoteEngine;

class QuoteLogProxyTest {
	@BeforeAll
	static void data() {
		pricing();
	}

	/** Prices the fixture's bill for an org as a pricing form does, with the price log open or closed. */
	static Map<String, Object> quote(DynamicObject org, boolean open) {
		Long orgId = (Long) org.getPkValue();
		QuoteSchemeColl coll = QuoteHelper.fetchQuoteSchemeFromST(orgId, "t5_order");
		QuoteKeyInfo qcc = QuoteHelper.getQuoteCommonConst("t5_order", coll);
		DataSet rows = QuoteHelper.buildQuoteDataSet(new DynamicObject[] { bill }, "t5_order", coll, qcc).addField("true", "iscover");
		try (QuoteLogProxy log = new QuoteLogProxy(open, orgId, "t5_order", qcc, coll); QuoteEngine engine = new QuoteEngine(log)) {
			return engine.startQuote(coll, new QuoteParam(rows, orgId, qcc, "t5_order"));
		}
	}

	static List<Object> ids(DynamicObject[] logs) {
		return Arrays.stream(logs).map(DynamicObject::getPkValue).collect(Collectors.toList());
	}

	@Test
	void priceLog() {
		Map<String, Object> prices = quote(org, true);
		assertEquals(0, ((Number) prices.get(bill.getPkValue() + "_" + entryId(0) + "_1_price")).intValue() - 10);
		DynamicObject[] logs = logs(org);
		assertEquals(4, logs.length);
		String[] md = new String[4];
		for (int i = 0; i < 4; i++) {
			assertEquals(bill.getPkValue() + "__" + entryId(i), logs[i].getString("logkey"));
			assertEquals(entryId(i), logs[i].getLong("quotebillentryid"));
			assertEquals(i + 1, logs[i].getInt("quotebillseq"));
			assertEquals("A", logs[i].getString("logtype"));
			md[i] = logs[i].getString("logjson_tag");
			assertTrue(md[i].contains("取价策略：t5_O1_ST") && md[i].contains("第1行取价方案：T5方案"), md[i]);
		}
		// M1: one price found in the price list
		assertEquals("t5_pricelist T5PL-1 1 单价:10", logs[0].getString("quotesrcbill") + " " + logs[0].getString("quotesrcno") + " "
				+ logs[0].getInt("quotesrcseq") + " " + logs[0].getString("logresult"));
		assertTrue(md[0].contains("**T5价目表/T5PL-1/第1行/价格:10**") && md[0].contains("取价多值判断结果：true") && md[0].contains("价格<>null,true"));
		assertTrue(md[0].endsWith("**单价:10**"));
		// M2: no price
		assertEquals("未找到匹配的价格", logs[1].getString("logresult"));
		assertTrue(md[1].contains("价格=null,false") && !md[1].contains("取价多值判断结果") && !md[1].contains("T5PL-1"));
		// M3: two prices, none taken
		assertEquals("未找到匹配的价格", logs[2].getString("logresult"));
		assertTrue(md[2].contains("T5PL-1/第2行/价格:20") && md[2].contains("T5PL-1/第3行/价格:21") && md[2].contains("取价多值判断结果：false"));
		// qty 200: the scheme's pre-condition (qty < 100) keeps the row out
		assertTrue(md[3].contains("前置条件结果：false") && !md[3].contains("解析取价方案"));
	}

	@Test
	void rerunReplacesAndClosedLogWritesNothing() {
		quote(org, true);
		List<Object> first = ids(logs(org));
		quote(org, true);
		List<Object> second = ids(logs(org));
		assertEquals(4, second.size());
		assertTrue(second.stream().noneMatch(first::contains));

		DeleteServiceHelper.delete("plat_quotelog", new QFilter[] { new QFilter("quoteorg", "=", org.getPkValue()) });
		assertNotNull(quote(org, false).get(bill.getPkValue() + "$$" + entryId(0) + "$$1$$price"));
		assertEquals(0, logs(org).length);
	}

	@Test
	void failureInLogRunWritesOneExceptionRecord() {
		// a strategy without a termination field prices the bill, but its log can't name the field and fails
		DynamicObject org2 = save("bos_org", "number", "t5_O2", "orgfunctions", "01,03");
		DynamicObject st = strategy(org2, null);
		assertNotNull(quote(org2, true).get(bill.getPkValue() + "_" + entryId(0) + "_1_price"));
		DynamicObject[] logs = logs(org2);
		assertEquals(1, logs.length);
		assertEquals("B", logs[0].getString("logtype"));
		assertTrue(logs[0].getString("logresult").startsWith("取价日志采集过程出现异常2：class java.lang.NullPointerException"));
		assertTrue(logs[0].getString("logresult").length() <= 100);

		// a successful run of the bill clears its exception record
		st.getDynamicObjectCollection("entryentity").get(0).set("terminationsign", "priceentry.price");
		save(st);
		quote(org2, true);
		assertEquals("AAAA", Arrays.stream(logs(org2)).map(l -> l.getString("logtype")).collect(Collectors.joining()));
	}
}
