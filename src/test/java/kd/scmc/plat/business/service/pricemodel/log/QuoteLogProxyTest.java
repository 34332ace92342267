package kd.scmc.plat.business.service.pricemodel.log;

import static kd.scmc.plat.business.service.pricemodel.log.PriceLogData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scmc.plat.business.helper.pricemodel.helper.PricingFixture;
import kd.scmc.plat.business.service.pricemodel.QuoteEngine;

class QuoteLogProxyTest {
	@BeforeAll
	static void data() {
		pricing();
	}

	/** Prices the fixture's order for an org with the price log open or closed; gives the price of a row. */
	static Object quote(DynamicObject org, boolean open, int row) {
		Map<String, Object> prices = PricingFixture.quote(QuoteEngine::new, open, org, order);
		return prices.get(order.getPkValue() + "_" + entryId(row) + "_" + (row + 1) + "_price");
	}

	static List<Object> ids(DynamicObject[] logs) {
		return Arrays.stream(logs).map(DynamicObject::getPkValue).collect(Collectors.toList());
	}

	@Test
	void priceLog() {
		assertEquals(10, ((Number) quote(org, true, 0)).intValue());
		DynamicObject[] logs = logs(org);
		assertEquals(4, logs.length);
		String[] md = new String[4];
		for (int i = 0; i < 4; i++) {
			assertEquals(order.getPkValue() + "__" + entryId(i), logs[i].getString("logkey"));
			assertEquals(entryId(i), logs[i].getLong("quotebillentryid"));
			assertEquals(i + 1, logs[i].getInt("quotebillseq"));
			assertEquals("A", logs[i].getString("logtype"));
			md[i] = logs[i].getString("logjson_tag");
			assertTrue(md[i].contains("第1行取价方案：按物料取价"), md[i]);
		}
		// M1: one price found in the price list
		String no = priceList.getString("billno");
		assertEquals("test_pricelist " + no + " 1 单价:10", logs[0].getString("quotesrcbill") + " " + logs[0].getString("quotesrcno") + " "
				+ logs[0].getInt("quotesrcseq") + " " + logs[0].getString("logresult"));
		assertTrue(md[0].contains("**价目表/" + no + "/第1行/单价:10**") && md[0].contains("取价多值判断结果：true") && md[0].contains("单价<>null,true"));
		assertTrue(md[0].endsWith("**单价:10**"));
		// M2: no price
		assertEquals("未找到匹配的价格", logs[1].getString("logresult"));
		assertTrue(md[1].contains("单价=null,false") && !md[1].contains("取价多值判断结果") && !md[1].contains(no));
		// M3: two prices, none taken
		assertEquals("未找到匹配的价格", logs[2].getString("logresult"));
		assertTrue(md[2].contains(no + "/第2行/单价:20") && md[2].contains(no + "/第3行/单价:21") && md[2].contains("取价多值判断结果：false"));
		// qty 200: the scheme's pre-condition (qty < 100) keeps the row out
		assertTrue(md[3].contains("前置条件结果：false") && !md[3].contains("解析取价方案"));
	}

	@Test
	void rerunReplacesAndClosedLogWritesNothing() {
		quote(org, true, 0);
		List<Object> first = ids(logs(org));
		quote(org, true, 0);
		List<Object> second = ids(logs(org));
		assertEquals(4, second.size());
		assertTrue(second.stream().noneMatch(first::contains));

		DeleteServiceHelper.delete("plat_quotelog", new QFilter[] { new QFilter("quoteorg", "=", org.getPkValue()) });
		assertNotNull(quote(org, false, 0));
		assertEquals(0, logs(org).length);
	}

	@Test
	void failureInLogRunWritesOneExceptionRecord() {
		// a strategy without a termination field prices the bill, but its log can't name the field and fails (twice: the
		// second exception record replaces the first)
		DynamicObject org2 = PricingFixture.org();
		DynamicObject st = strategy(org2, "");
		assertNotNull(quote(org2, true, 0));
		quote(org2, true, 0);
		DynamicObject[] logs = logs(org2);
		assertEquals(1, logs.length);
		assertEquals("B", logs[0].getString("logtype"));
		assertTrue(logs[0].getString("logresult").startsWith("取价日志采集过程出现异常2：class java.lang.NullPointerException"));
		assertTrue(logs[0].getString("logresult").length() <= 100);

		// a successful run of the bill clears its exception record
		st.getDynamicObjectCollection("entryentity").get(0).set("terminationsign", "priceentry.price");
		PricingFixture.save(st);
		quote(org2, true, 0);
		assertEquals("AAAA", Arrays.stream(logs(org2)).map(l -> l.getString("logtype")).collect(Collectors.joining()));
	}
}
