package kd.scmc.plat.business.service.pricemodel.log;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Fixture of issue 5's tests: sales order t5_order (rows M1, M2, M3 of qty 1 and M1 of qty 200) of org t5_O1, whose
 * strategy t5_ST1 runs scheme T5方案 (material equal, result price) on the price list T5PL-1 (M1 10, M3 20 and 21)
 * for rows with qty < 100, stopping on a found price.
 */
public final class T5Data {
	public static DynamicObject org, bill, scheme;

	public static DynamicObject save(DynamicObject o) {
		SaveServiceHelper.save(new DynamicObject[] { o });
		return o;
	}

	/** Saves a new entity with the given "field", value pairs (a reference may be given by its primary key). */
	public static DynamicObject save(String entity, Object... kv) {
		return save(set(new DynamicObject(EntityMetadataCache.getDataEntityType(entity)), kv));
	}

	/** Adds an entry row with the given "field", value pairs. */
	public static DynamicObject row(DynamicObject o, String entry, Object... kv) {
		return set(o.getDynamicObjectCollection(entry).addNew(), kv);
	}

	static DynamicObject set(DynamicObject o, Object[] kv) {
		for (int i = 0; i < kv.length; i += 2)
			o.set((String) kv[i], kv[i + 1]);
		return o;
	}

	/** An audited, enabled strategy of org running the fixture's scheme, stopping on the given source field. */
	public static DynamicObject strategy(DynamicObject org, String terminationSign) {
		DynamicObject st = save("plat_quotestrategy", "number", org.getString("number") + "_ST", "name", "T5策略", "status", "C", "enable", "1",
				"createorg", org, "ctrlstrategy", "7", "pricecoverrule", "A");
		row(st, "entryentity", "quotescheme", scheme, "terminationsign", terminationSign, "qu_preconditiondesc", "数量<100",
				"preconditionjson_tag", "{\"filterCondition\":{\"filterRows\":[{\"fieldName\":\"billentry.qty\",\"compareType\":\"<\",\"value\":\"100\"}]}}");
		return save(st);
	}

	public static synchronized void pricing() {
		if (org != null)
			return;
		save("bos_entityobject", "id", "t5_order", "number", "t5_order");
		save("bos_entityobject", "id", "t5_pricelist", "number", "t5_pricelist");
		org = save("bos_org", "number", "t5_O1", "orgfunctions", "01,03");
		DynamicObject m1 = save("bd_material", "number", "t5_M1"), m2 = save("bd_material", "number", "t5_M2"),
				m3 = save("bd_material", "number", "t5_M3");
		DynamicObject pl = save("t5_pricelist", "billno", "T5PL-1", "org", org);
		row(pl, "priceentry", "material", m1, "price", new BigDecimal("10"));
		row(pl, "priceentry", "material", m3, "price", new BigDecimal("20"));
		row(pl, "priceentry", "material", m3, "price", new BigDecimal("21"));
		save(pl);
		scheme = save("plat_quotescheme", "number", "t5_S1", "name", "T5方案", "status", "C", "enable", "1", "org", org, "use", "sal",
				"quoteentity", "t5_order", "pricesourceentity", "t5_pricelist", "returnpattern", "A");
		row(scheme, "entryentity", "quotepattern", "A", "quotesign", "billentry.material", "quotesignname", "物料", "matchflag", "A",
				"sourcesign", "priceentry.material", "sourcesignname", "物料");
		row(scheme, "entryentity", "quotepattern", "B", "quotesign", "billentry.price", "quotesignname", "单价",
				"sourcesign", "priceentry.price", "sourcesignname", "价格");
		save(scheme);
		strategy(org, "priceentry.price");
		bill = save("t5_order", "billno", "T5SO-1", "org", org);
		row(bill, "billentry", "material", m1, "qty", BigDecimal.ONE);
		row(bill, "billentry", "material", m2, "qty", BigDecimal.ONE);
		row(bill, "billentry", "material", m3, "qty", BigDecimal.ONE);
		row(bill, "billentry", "material", m1, "qty", new BigDecimal("200"));
		save(bill);
	}

	public static Object entryId(int row) {
		return bill.getDynamicObjectCollection("billentry").get(row).getPkValue();
	}

	/** The price logs of an org on t5_order, by bill row. */
	public static DynamicObject[] logs(DynamicObject org) {
		return BusinessDataServiceHelper.load("plat_quotelog", "quotebillentryid,quotebillseq,quotesrcbill,quotesrcno,quotesrcseq,logtype,logkey,logresult,logjson_tag",
				new QFilter[] { new QFilter("quoteorg", "=", org.getPkValue()), new QFilter("quotebill", "=", "t5_order") }, "quotebillseq");
	}
}
