package kd.scmc.plat.business.service.pricemodel.log;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.plat.business.helper.pricemodel.helper.QuoteHelper;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteKeyInfo;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteParam;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeColl;
import kd.scmc.plat.business.service.pricemodel.QuoteEngine;

class QuoteLogProxyTest {
	static DynamicObject org, m1, m2, m3, bill;

	static DynamicObject save(String entity, Object... kv) {
		DynamicObject o = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
		for (int i = 0; i < kv.length; i += 2)
			o.set((String) kv[i], kv[i + 1]);
		SaveServiceHelper.save(new DynamicObject[] { o });
		return o;
	}

	static void row(DynamicObject o, String entry, Object... kv) {
		DynamicObject r = o.getDynamicObjectCollection(entry).addNew();
		for (int i = 0; i < kv.length; i += 2)
			r.set((String) kv[i], kv[i + 1]);
	}

	@BeforeAll
	static void data() {
		save("bos_entityobject", "id", "t5_order", "number", "t5_order");
		save("bos_entityobject", "id", "t5_pricelist", "number", "t5_pricelist");
		org = save("bos_org", "number", "t5_O1", "orgfunctions", "01,03");
		m1 = save("bd_material", "number", "t5_M1");
		m2 = save("bd_material", "number", "t5_M2");
		m3 = save("bd_material", "number", "t5_M3");
		DynamicObject pl = save("t5_pricelist", "billno", "T5PL-1", "org", org);
		row(pl, "priceentry", "material", m1, "price", new BigDecimal("10"));
		row(pl, "priceentry", "material", m3, "price", new BigDecimal("20"));
		row(pl, "priceentry", "material", m3, "price", new BigDecimal("21"));
		SaveServiceHelper.save(new DynamicObject[] { pl });
		DynamicObject scheme = save("plat_quotescheme", "number", "t5_S1", "name", "T5方案", "status", "C", "enable", "1", "org", org,
				"quoteentity", "t5_order", "pricesourceentity", "t5_pricelist", "returnpattern", "A");
		row(scheme, "entryentity", "quotepattern", "A", "quotesign", "billentry.material", "quotesignname", "物料", "matchflag", "A",
				"sourcesign", "priceentry.material", "sourcesignname", "物料");
		row(scheme, "entryentity", "quotepattern", "B", "quotesign", "billentry.price", "quotesignname", "单价",
				"sourcesign", "priceentry.price", "sourcesignname", "价格");
		SaveServiceHelper.save(new DynamicObject[] { scheme });
		DynamicObject st = save("plat_quotestrategy", "number", "t5_ST1", "name", "T5策略", "status", "C", "enable", "1", "createorg", org,
				"ctrlstrategy", "7", "pricecoverrule", "A");
		row(st, "entryentity", "quotescheme", scheme, "terminationsign", "priceentry.price", "qu_preconditiondesc", "数量<100",
				"preconditionjson_tag", "{\"filterCondition\":{\"filterRows\":[{\"fieldName\":\"billentry.qty\",\"compareType\":\"<\",\"value\":\"100\"}]}}");
		SaveServiceHelper.save(new DynamicObject[] { st });
		bill = save("t5_order", "billno", "T5SO-1", "org", org);
		row(bill, "billentry", "material", m1, "qty", BigDecimal.ONE);
		row(bill, "billentry", "material", m2, "qty", BigDecimal.ONE);
		row(bill, "billentry", "material", m3, "qty", BigDecimal.ONE);
		row(bill, "billentry", "material", m1, "qty", new BigDecimal("200"));
		SaveServiceHelper.save(new DynamicObject[] { bill });
	}

	static Map<String, Object> quote(boolean open) {
		Long orgId = (Long) org.getPkValue();
		QuoteSchemeColl coll = QuoteHelper.fetchQuoteSchemeFromST(orgId, "t5_order");
		QuoteKeyInfo qcc = QuoteHelper.getQuoteCommonConst("t5_order", coll);
		DataSet rows = QuoteHelper.buildQuoteDataSet(new DynamicObject[] { bill }, "t5_order", coll, qcc).addField("true", "iscover");
		try (QuoteLogProxy log = new QuoteLogProxy(open, orgId, "t5_order", qcc, coll); QuoteEngine engine = new QuoteEngine(log)) {
			return engine.startQuote(coll, new QuoteParam(rows, orgId, qcc, "t5_order"));
		}
	}

	static DynamicObject[] logs() {
		return BusinessDataServiceHelper.load("plat_quotelog",
				"quotebillid,quotebillentryid,quotebillseq,quotesrcbill,quotesrcno,quotesrcseq,logtype,logkey,logresult,logjson_tag",
				new QFilter[] { new QFilter("quoteorg", "=", org.getPkValue()), new QFilter("quotebill", "=", "t5_order") }, "quotebillseq");
	}

	@Test
	void priceLog() {
		Map<String, Object> prices = quote(true);
		System.out.println(prices);
		for (DynamicObject l : logs())
			System.out.println(l.getLong("quotebillseq")+" "+l.getString("quotesrcno")+" "+l.getString("quotesrcbill")+" "+l.get("quotesrcseq")+" "+l.getString("logtype")+" "+l.getString("logkey")+" "+l.getString("logresult")+"\n"+l.getString("logjson_tag"));
	}
}
