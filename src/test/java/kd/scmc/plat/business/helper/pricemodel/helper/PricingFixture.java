package kd.scmc.plat.business.helper.pricemodel.helper;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import org.junit.jupiter.api.function.Executable;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.plat.business.helper.TestData;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteKeyInfo;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteParam;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeColl;
import kd.scmc.plat.business.service.pricemodel.QuoteEngine;
import kd.scmc.plat.business.service.pricemodel.log.QuoteLogProxy;

/**
 * Pricing fixture: sales orders test_salorder (entry billentry) priced from the price
 * list test_pricelist (entry priceentry). Every org and material is new, so each scenario sees only its own data.
 */
public final class PricingFixture extends TestData {
	public static final String BILL = "test_salorder", SOURCE = "test_pricelist";
	private static final String[] OPS = { "=", ">", ">=", "<", "<=", "<>" };
	private static int seq;

	public static synchronized String next(String prefix) {
		return prefix + (++seq);
	}

	public static Long id(DynamicObject o) {
		return (Long) o.getPkValue();
	}

	/** A new sales org; the two bills are registered as entity objects on first use. */
	public static DynamicObject org() {
		for (String e : new String[] { BILL, SOURCE })
			if (BusinessDataServiceHelper.loadSingle(e, "bos_entityobject") == null)
				save(obj("bos_entityobject", "id", e, "number", e));
		return save(obj("bos_org", "number", next("pricing_org"), "orgfunctions", "01,03"));
	}

	public static DynamicObject material() {
		return save(obj("bd_material", "number", next("pricing_mat"), "status", "C", "enable", "1"));
	}

	/** A FilterCondition as JSON, rows of (field, compare type, value). */
	public static String cond(String... rows) {
		StringBuilder sb = new StringBuilder("{\"filterRows\": [");
		for (int i = 0; i < rows.length; i += 3)
			sb.append(i > 0 ? "," : "").append(String.format("{\"fieldName\": \"%s\", \"compareType\": \"%s\", \"value\": \"%s\"}",
					rows[i], rows[i + 1], rows[i + 2]));
		return sb.append("]}").toString();
	}

	/** The same, wrapped as a CRCondition (strategy pre-conditions and bill conditions). */
	public static String crCond(String... rows) {
		return "{\"filterCondition\": " + cond(rows) + "}";
	}

	/**
	 * An audited, enabled scheme pricing test_salorder from test_pricelist, top-level unless "returnpattern" is set in
	 * more. Mappings: "source op quote" conditions (= > >= < <= <>), "source -> quote" results, "source asc|desc" sorts.
	 */
	public static DynamicObject scheme(String name, String[] mappings, Object... more) {
		DynamicObject s = obj("plat_quotescheme", "number", next("pricing_qs"), "name", name, "status", "C", "enable", "1",
				"quoteentity", BILL, "pricesourceentity", SOURCE, "returnpattern", "A");
		for (String m : mappings) {
			String[] p = m.split(" ");
			if (p.length == 2)
				row(s, "pricesortentity", "sortsign", p[0], "sortsignname", p[0], "order", p[1].equals("asc") ? "A" : "B");
			else
				row(s, "entryentity", "quotepattern", p[1].equals("->") ? "B" : "A", "sourcesign", p[0], "sourcesignname", p[0],
						"quotesign", p[2], "quotesignname", p[2], "matchflag", p[1].equals("->") ? "" : "" + (char) ('A' + List.of(OPS).indexOf(p[1])));
		}
		for (int i = 0; i < more.length; i += 2)
			s.set((String) more[i], more[i + 1]);
		return save(s);
	}

	/** An unsaved audited, enabled strategy of the org; entries are (scheme, termination sign, pre-condition JSON). */
	public static DynamicObject strategy(DynamicObject org, Object... entries) {
		DynamicObject s = obj("plat_quotestrategy", "number", next("pricing_st"), "name", "pricing", "status", "C", "enable", "1",
				"createorg", org, "ctrlstrategy", "7");
		for (int i = 0; i < entries.length; i += 3)
			row(s, "entryentity", "quotescheme", entries[i], "terminationsign", entries[i + 1], "preconditionjson_tag", entries[i + 2]);
		return s;
	}

	/** A saved price list of the org; rows are (material, qty from, qty to, price, priority). */
	public static DynamicObject priceList(DynamicObject org, String grade, Object... rows) {
		DynamicObject p = obj(SOURCE, "billno", next("PL"), "org", org, "grade", grade);
		for (int i = 0; i < rows.length; i += 5)
			row(p, "priceentry", "material", rows[i], "qtyfrom", rows[i + 1], "qtyto", rows[i + 2], "price", rows[i + 3], "priority", rows[i + 4]);
		return save(p);
	}

	/** A saved sales order of the org; rows are (material, qty). */
	public static DynamicObject order(DynamicObject org, String bizdate, String grade, Object... rows) {
		DynamicObject o = obj(BILL, "billno", next("SO"), "org", org, "bizdate", day(bizdate), "grade", grade);
		for (int i = 0; i < rows.length; i += 2)
			row(o, "billentry", "material", rows[i], "qty", rows[i + 1]);
		return save(o);
	}

	/**
	 * Prices the orders as a caller of the engines does: the org's strategy (QuoteHelper), its key info, the quote
	 * data set of the bills with an iscover column, then engine.startQuote.
	 */
	public static Map<String, Object> quote(Function<QuoteLogProxy, QuoteEngine> engine, boolean log, DynamicObject org,
			DynamicObject... orders) {
		QuoteSchemeColl schemes = QuoteHelper.fetchQuoteSchemeFromST(id(org), BILL);
		QuoteKeyInfo qcc = QuoteHelper.getQuoteCommonConst(BILL, schemes);
		DataSet rows = QuoteHelper.buildQuoteDataSet(orders, BILL, schemes, qcc).addField("true", "iscover");
		try (QuoteLogProxy logProxy = new QuoteLogProxy(log, id(org), BILL, qcc, schemes);
				QuoteEngine e = engine.apply(logProxy)) {
			return e.startQuote(schemes, new QuoteParam(rows, id(org), qcc, BILL));
		}
	}

	/** The message of the business error the call raises. */
	public static String bizError(Executable call) {
		return assertThrows(KDBizException.class, call).getMessage();
	}

	public static String meta(RowMeta m) {
		Map<String, Object> t = new TreeMap<>();
		for (Field f : m.getFields())
			t.put(f.getName(), f.getDataType());
		return t.toString();
	}

	/** The columns (name=type), then the values of each row, by column name. */
	public static List<String> rows(DataSet ds) {
		List<String> l = new ArrayList<>(List.of(meta(ds.getRowMeta())));
		for (Row r : ds) {
			Map<String, Object> t = new TreeMap<>();
			for (Field f : ds.getRowMeta().getFields())
				t.put(f.getName(), r.get(f.getName()));
			l.add(t.toString());
		}
		return l;
	}
}
