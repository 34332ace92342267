package kd.scmc.plat.business.helper.pricemodel.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Prices bills of two orgs through the remote price service (its stand-in in this module). */
class FetchPriceHelperTest {
	static DynamicObject obj(String entity, Object... kv) {
		return set(new DynamicObject(EntityMetadataCache.getDataEntityType(entity)), kv);
	}

	static DynamicObject set(DynamicObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2)
			o.set((String) kv[i], kv[i + 1]);
		return o;
	}

	static DynamicObject save(DynamicObject o) {
		SaveServiceHelper.save(new DynamicObject[] { o });
		return o;
	}

	static DynamicObject row(DynamicObject o, String entry, Object... kv) {
		return set(o.getDynamicObjectCollection(entry).addNew(), kv);
	}

	@Test
	void integrationFetchPrice() {
		save(obj("bos_entityobject", "id", "test_fetchpriceorder", "number", "test_fetchpriceorder"));
		save(obj("bos_entityobject", "id", "test_fetchpricesource", "number", "test_fetchpricesource"));
		DynamicObject orgA = save(obj("bos_org", "number", "fetch_A", "orgfunctions", "01,03"));
		DynamicObject orgB = save(obj("bos_org", "number", "fetch_B", "orgfunctions", "01,03"));
		DynamicObject p1 = save(obj("bd_material", "number", "fetch_P1")), p2 = save(obj("bd_material", "number", "fetch_P2"));
		DynamicObject list = obj("test_fetchpricesource", "billno", "FP-1", "org", orgA);
		row(list, "priceentry", "material", p1, "price", new BigDecimal("12.50"));
		save(list);
		DynamicObject scheme = obj("plat_quotescheme", "number", "fetch_SCHEME", "name", "报价方案", "status", "C", "enable", "1", "org", orgA,
				"use", "sal", "quoteentity", "test_fetchpriceorder", "pricesourceentity", "test_fetchpricesource", "returnpattern", "A");
		row(scheme, "entryentity", "quotepattern", "A", "quotesign", "billentry.material", "quotesignname", "物料", "matchflag", "A",
				"sourcesign", "priceentry.material", "sourcesignname", "物料");
		row(scheme, "entryentity", "quotepattern", "B", "quotesign", "billentry.price", "quotesignname", "单价", "sourcesign",
				"priceentry.price", "sourcesignname", "价格");
		save(scheme);
		// org A's strategy takes the rows with qty < 100 and leaves the bill's price as it is
		DynamicObject st = obj("plat_quotestrategy", "number", "fetch_STRATEGY", "name", "报价策略", "status", "C", "enable", "1", "createorg", orgA,
				"ctrlstrategy", "7", "pricecoverrule", "B");
		row(st, "entryentity", "quotescheme", scheme, "terminationsign", "priceentry.price");
		row(st, "conditionentryentity", "quotebill", "test_fetchpriceorder", "qs_precondition_tag",
				"{\"filterCondition\":{\"filterRows\":[{\"fieldName\":\"billentry.qty\",\"compareType\":\"<\",\"value\":\"100\"}]}}");
		save(st);
		// new bills, not saved yet
		DynamicObject billA = obj("test_fetchpriceorder", "billno", "FO-1", "org", orgA), billB = obj("test_fetchpriceorder", "billno", "FO-2", "org", orgB);
		row(billA, "billentry", "material", p1, "qty", BigDecimal.ONE);
		row(billA, "billentry", "material", p2, "qty", BigDecimal.ONE);
		row(billA, "billentry", "material", p1, "qty", new BigDecimal("500"));
		row(billB, "billentry", "material", p1, "qty", BigDecimal.ONE);
		Map<Long, List<DynamicObject>> bills = new HashMap<>();
		bills.put((Long) orgA.getPkValue(), List.of(billA));
		bills.put((Long) orgB.getPkValue(), List.of(billB));

		Map<Long, Map<String, Object>> prices = FetchPriceHelper.integrationFetchPrice(bills, "test_fetchpriceorder", new HashMap<>());
		// the new bill and its rows got ids; only the first row has a price (the second has none, no strategy takes the third)
		assertTrue((Long) billA.getPkValue() > 0 && (Long) billA.getDynamicObjectCollection("billentry").get(2).getPkValue() > 0);
		String row1 = billA.getPkValue() + "$$" + billA.getDynamicObjectCollection("billentry").get(0).getPkValue() + "$$1$$";
		Map<String, Object> a = prices.get(orgA.getPkValue());
		assertEquals(0, new BigDecimal("12.5").compareTo((BigDecimal) a.get(row1 + "price")));
		assertEquals(Boolean.FALSE, a.get(row1 + "iscover"));
		assertEquals(Boolean.TRUE, a.get("success"));
		assertEquals(3, a.size());
		assertEquals(Map.of("success", false, "message", "取价失败：取价组织未维护取价策略。"), prices.get(orgB.getPkValue()));

		DynamicObject[] logs = BusinessDataServiceHelper.load("plat_quotelog", "quotebillseq,logkey,logresult,logjson_tag,quotesrcno",
				new QFilter[] { new QFilter("quoteorg", "=", orgA.getPkValue()) }, "quotebillseq");
		assertEquals(3, logs.length);
		for (int i = 0; i < 3; i++)
			assertEquals(billA.getPkValue() + "__" + billA.getDynamicObjectCollection("billentry").get(i).getPkValue(), logs[i].getString("logkey"));
		assertEquals("单价:12.5 FP-1", logs[0].getString("logresult") + " " + logs[0].getString("quotesrcno"));
		String md = logs[0].getString("logjson_tag");
		assertTrue(md.contains("取价覆盖参数：不覆盖") && md.contains("第1行取价方案：报价方案") && md.contains("**报价来源/FP-1/第1行/价格:12.5**"), md);
		assertEquals("未找到匹配的价格", logs[1].getString("logresult"));
		assertTrue(logs[1].getString("logjson_tag").contains("第1行取价方案：报价方案"));
		assertTrue(logs[2].getString("logjson_tag").contains("获取取价策略失败，没有命中取价策略"));
	}
}
