/*
 * Seeds a user, a sales org, two materials, a price list, a quote scheme and a quote strategy,
 * then saves a two-row sales order and prices it through the quote engine, printing each row's
 * price. Pricing runs in a fixed order: the org's strategy yields the schemes, the schemes yield
 * the common key info, and both shape the data set handed to the engine. It then fills two tables
 * and has the template upgrade service copy two columns from the old table to the new one,
 * printing the outcome and the copied rows. The static helpers build, extend and save dynamic
 * objects from name-value pairs.
 */
package kd.scmc.plat.example;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.plat.business.helper.pricemodel.helper.QuoteHelper;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteKeyInfo;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteParam;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeColl;
import kd.scmc.plat.business.service.pricemodel.QuoteEngine;
import kd.scmc.plat.business.service.pricemodel.log.QuoteLogProxy;
import kd.scmc.plat.business.service.upgrade.BillTplUpgradeImpl;

/**
 * Prices a sales order from a price list with the project's quote model, then runs the template
 * upgrade service as the platform's upgrade runner would. Everything lives in the stand-in's H2 database.
 */
public class PricingExample {

	public static void main(String[] args) {
		DynamicObject user = save(create("bos_user", "number", "demo", "name", "Demo user"));
		// The request context gets the saved user's id before anything else is saved, so the saves
		// and the quote run that follow carry that user.
		RequestContext.get().setUserId(String.valueOf(user.getPkValue()));
		// The org's function list includes 03, the sales view that sales-price parameters are read
		// in.
		DynamicObject org = save(create("bos_org", "number", "SO01", "name", "Sales org", "orgfunctions", "01,03"));
		// Registers the order and price-list entities, whose ids the scheme's quoteentity and
		// pricesourceentity fields name below.
		save(create("bos_entityobject", "id", "ex_salorder", "number", "ex_salorder", "name", "销售订单"));
		save(create("bos_entityobject", "id", "ex_pricelist", "number", "ex_pricelist", "name", "价目表"));
		DynamicObject pen = save(create("bd_material", "number", "M001", "name", "Pen"));
		DynamicObject ink = save(create("bd_material", "number", "M002", "name", "Ink"));

		// A price list, a quote scheme that matches the order's material to the list's material
		// and returns the list price, and the org's strategy holding that scheme.
		DynamicObject priceList = create("ex_pricelist", "billno", "PL-001", "createorg", org);
		addRow(priceList, "entryentity", "material", pen, "price", new BigDecimal("2.50"));
		addRow(priceList, "entryentity", "material", ink, "price", new BigDecimal("7.80"));
		save(priceList);
		// Status C is audited and enable 1 is enabled; the scheme quotes ex_salorder rows from
		// ex_pricelist rows.
		DynamicObject scheme = create("plat_quotescheme", "number", "QS-001", "name", "List price", "status", "C",
				"enable", "1", "org", org, "quoteentity", "ex_salorder", "pricesourceentity", "ex_pricelist");
		// Pattern A makes this a condition row and matchflag A is equals, so an order row matches
		// a list row with the same material.
		addRow(scheme, "entryentity", "quotepattern", "A", "quotesign", "billentry.material", "quotesignname", "物料",
				"matchflag", "A", "sourcesign", "entryentity.material", "sourcesignname", "物料");
		// Any pattern other than A is a result mapping: this row copies the list's price into the
		// order row's price.
		addRow(scheme, "entryentity", "quotepattern", "B", "quotesign", "billentry.price", "quotesignname", "单价",
				"sourcesign", "entryentity.price", "sourcesignname", "单价");
		save(scheme);
		DynamicObject strategy = create("plat_quotestrategy", "number", "ST-001", "name", "Sales strategy", "status", "C",
				"enable", "1", "createorg", org, "ctrlstrategy", "5");
		// The strategy's one entry holds the scheme, with the list's price field as its
		// termination field.
		addRow(strategy, "entryentity", "quotescheme", scheme, "terminationsign", "entryentity.price");
		save(strategy);

		DynamicObject order = create("ex_salorder", "billno", "SO-0001", "org", org);
		addRow(order, "billentry", "material", pen, "qty", new BigDecimal("10"));
		addRow(order, "billentry", "material", ink, "qty", new BigDecimal("2"));
		save(order);

		// The cast requires the org's primary key to be a Long.
		Long orgId = (Long) org.getPkValue();
		// Reads the schemes from this org's strategy for ex_salorder, so the strategy must already
		// be saved.
		QuoteSchemeColl schemes = QuoteHelper.fetchQuoteSchemeFromST(orgId, "ex_salorder");
		QuoteKeyInfo keyInfo = QuoteHelper.getQuoteCommonConst("ex_salorder", schemes);
		// The engine's caller gives each row the price cover flag.
		DataSet rows = QuoteHelper.buildQuoteDataSet(new DynamicObject[] { order }, "ex_salorder", schemes, keyInfo)
				.addField("true", "iscover");
		Map<String, Object> prices;
		// Both resources close when the block ends, the engine before the log, in reverse order of
		// declaration.
		try (QuoteLogProxy log = new QuoteLogProxy(true, orgId, "ex_salorder", keyInfo, schemes);
				QuoteEngine engine = new QuoteEngine(log)) {
			// prices is assigned inside the block and read after it.
			prices = engine.startQuote(schemes, new QuoteParam(rows, orgId, keyInfo, "ex_salorder"));
		}
		System.out.println("Prices of " + order.getString("billno") + ":");
		// Each row's price is looked up by the order's id and the row's id; a row with no matching
		// key prints "no price".
		for (DynamicObject row : order.getDynamicObjectCollection("billentry")) {
			// stripTrailingZeros turns 10 into 1E+1, and toPlainString prints it back as 10.
			System.out.println("  row " + row.getInt("seq") + " " + row.getDynamicObject("material").getString("number")
					+ " x " + row.getBigDecimal("qty").stripTrailingZeros().toPlainString() + ": "
					+ priceOf(prices, order, row));
		}

		// Template upgrade: copy two columns from the old template table to the new one by key.
		DBRoute route = DBRoute.of("sys");
		DB.execute(route, "create table t_ex_tpl_old (fid bigint primary key, fname varchar(50), fwidth int)");
		DB.execute(route, "create table t_ex_tpl_new (fid bigint primary key, fname varchar(50), fwidth int)");
		// The old table gets rows field1/100, field2/200 and field3/300; the new table gets only
		// the ids, so its fname and fwidth start out null.
		for (long id = 1; id <= 3; id++) {
			// The cast binds before the multiplication, so id 2 gives (int) 2 * 100 = 200.
			DB.execute(route, "insert into t_ex_tpl_old values (?, ?, ?)", id, "field" + id, (int) id * 100);
			DB.execute(route, "insert into t_ex_tpl_new (fid) values (?)", id);
		}
		// Copies fname and fwidth from the old table to the new one, matching rows on fid.
		UpgradeResult result = new BillTplUpgradeImpl().doUpdate(route, new UpgradeResult(), "t_ex_tpl_old",
				"t_ex_tpl_new", new String[] { "fname", "fwidth" }, "fid", 2);
		System.out.println("Template upgrade: success=" + result.isSuccess()
				+ (result.getErrorInfo() == null ? "" : ", error=" + result.getErrorInfo()));
		// Rows come back in fid order, and the data set closes once they have been printed.
		try (DataSet copied = DB.queryDataSet("example", route, "select fid, fname, fwidth from t_ex_tpl_new order by fid")) {
			for (Row row : copied) {
				System.out.println("  " + row.getLong("fid") + " " + row.getString("fname") + " " + row.get("fwidth"));
			}
		}
	}

	/** The price the engine returned for a row: a key holding the bill id, the entry id and the price field. */
	private static String priceOf(Map<String, Object> prices, DynamicObject order, DynamicObject row) {
		// Copying into a TreeMap scans the keys in sorted order, so when several keys match, the
		// same one is picked on every run.
		for (Map.Entry<String, Object> e : new TreeMap<>(prices).entrySet()) {
			String key = e.getKey();
			// Matching is by text: the key must contain both ids and end with "price".
			if (key.contains(String.valueOf(order.getPkValue())) && key.contains(String.valueOf(row.getPkValue()))
					&& key.endsWith("price")) {
				return String.valueOf(e.getValue());
			}
		}
		return "no price";
	}

	/**
	 * values alternate field name and value, so ("number", "M001", "name", "Pen") sets two fields;
	 * an odd count throws ArrayIndexOutOfBoundsException, and a name that is not a String throws
	 * ClassCastException.
	 */
	private static DynamicObject create(String entity, Object... values) {
		DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
		for (int i = 0; i < values.length; i += 2) {
			obj.set((String) values[i], values[i + 1]);
		}
		return obj;
	}

	private static void addRow(DynamicObject obj, String entry, Object... values) {
		// addNew appends a row to the named entry collection, and the values follow the same
		// name-value pairing as create.
		DynamicObject row = obj.getDynamicObjectCollection(entry).addNew();
		for (int i = 0; i < values.length; i += 2) {
			row.set((String) values[i], values[i + 1]);
		}
	}

	private static DynamicObject save(DynamicObject obj) {
		// Returns the same object, so a call can wrap create, as in save(create(...)).
		SaveServiceHelper.save(new DynamicObject[] { obj });
		return obj;
	}
}
