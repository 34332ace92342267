/*
 * Checks ChangeModelHelper, which builds change bills (test_salcontractchange) from source bills
 * (test_salcontract) according to a saved change model and reads field lists, plug-ins and
 * conditions from that model. It also checks XBillLoglHelper, which renders the differences as
 * markdown. data() saves the forms, a user, two customers, two bill types and two source bills
 * once. Each test saves its own model() under the same MODEL_ID and relies on the latest save
 * replacing the earlier one. login() sets the current user, which is expected as the change bill's
 * creator and modifier.
 */
package kd.scmc.plat.business.helper.changemodel;

import static kd.scmc.plat.business.helper.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.metadata.entity.validation.ConditionValidation;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.plat.business.service.changemodel.IXBillChangeService;
import kd.scmc.plat.business.service.changemodel.XBillChangeService;

class ChangeModelHelperTest {
	/**
	 * Every model() uses this id, while 6_069_999L serves as an id with no model or bill behind
	 * it.
	 */
	static final long MODEL_ID = 6_060_001L;
	static final String SRC = "test_salcontract", X = "test_salcontractchange";
	/**
	 * Written in rows() format. The brackets stay empty because, without a plug-in, the sub-entry
	 * is not copied.
	 */
	static final String DEFAULT_ROWS = "e1:B:2:10:n1[] e2:B:5:20:n2[]";
	static DynamicObject user, c1, c2, srcA, srcB;
	/**
	 * Maps source entry and sub-entry keys to e1, e2… and s1, s2… in collection order, so rows()
	 * can show which source row each change row came from.
	 */
	static final Map<Object, String> labels = new HashMap<>();

	/** Test plug-in: registers the sub-entry too, and prepares the source bill before it is copied. */
	public static class Plugin implements IXBillChangeService {
		@Override
		public Map<String, Map<String, String>> getXBillEntryAndOp() {
			// Starts from the default entry map and adds subentry, with its source-id and
			// change-type field names under the interface's keys.
			Map<String, Map<String, String>> m = new XBillChangeService().getXBillEntryAndOp();
			m.put("subentry", Map.of(ENTRY_ENTITY, "subentry", ENTRY_SRCID, "subentrysrcid", ENTRY_CHANGETYPE, "subentrychangetype"));
			return m;
		}

		@Override
		public void beforeSrcBillChange(DynamicObject srcBill) {
			// The change bill is expected to carry this remark while the stored source keeps its
			// own, so the hook only alters the bill being copied.
			srcBill.set("remark", "插件已核对");
		}
	}

	static BigDecimal dec(String s) {
		return new BigDecimal(s);
	}

	@BeforeAll
	static void data() {
		save(obj("bos_entityobject", "id", SRC, "number", SRC, "name", new OrmLocaleValue("销售合同")));
		save(obj("bos_entityobject", "id", X, "number", X, "name", new OrmLocaleValue("销售合同变更单")));
		// Its date format is what the change log is expected to use for header dates.
		user = save(obj("bos_user", "number", "changeuser", "name", new OrmLocaleValue("变更用户"), "dateformat", "dd/MM/yyyy"));
		c1 = save(obj("bd_customer", "number", "C-001", "name", new OrmLocaleValue("客户一")));
		c2 = save(obj("bd_customer", "number", "C-002", "name", new OrmLocaleValue("客户二")));
		// The non-default type is saved first, yet the change bill is expected to get BT-DEFAULT.
		save(obj("bos_billtype", "number", "BT-002", "billformid", X, "isdefault", false, "status", "C", "enable", "1"));
		save(obj("bos_billtype", "number", "BT-DEFAULT", "billformid", X, "isdefault", true, "status", "C", "enable", "1"));
		// version 2 goes into the expected change bill number SO-001_2, or SO-001_2_1 when the
		// model is set not to update the version.
		DynamicObject a = obj(SRC, "billno", "SO-001", "version", 2, "subversion", 1, "bizdate", day("2024-03-01"),
				"customer", c1, "level", "A", "urgent", false, "amount", dec("100"));
		DynamicObject e1 = row(a, "billentry", "qty", dec("2"), "price", dec("10"), "note", "n1");
		// e1 gets two plan rows and e2 one, labelled s1, s2 and s3.
		row(e1, "subentry", "plandate", day("2024-04-01"), "planqty", dec("1"));
		row(e1, "subentry", "plandate", day("2024-05-01"), "planqty", dec("1"));
		row(row(a, "billentry", "qty", dec("5"), "price", dec("20"), "note", "n2"), "subentry", "planqty", dec("5"));
		srcA = save(a);
		// srcB is saved, given one entry and saved again, so the later generation sees exactly one
		// row.
		srcB = save(obj(SRC, "billno", "SO-002", "version", 1, "customer", c2));
		row(srcB, "billentry", "qty", dec("1"), "price", dec("3"));
		save(srcB);
		// Pre-increment makes the first labels e1 and s1.
		int e = 0, s = 0;
		for (DynamicObject r : srcA.getDynamicObjectCollection("billentry")) {
			labels.put(r.getPkValue(), "e" + ++e);
			for (DynamicObject sr : r.getDynamicObjectCollection("subentry"))
				labels.put(sr.getPkValue(), "s" + ++s);
		}
	}

	@BeforeEach
	void login() {
		// The user id is set as text.
		RequestContext.get().setUserId(String.valueOf(user.getPkValue()));
	}

	/** The change model of test_salcontract -> test_salcontractchange (enabled, with its field mappings and the given plug-in rows), unsaved. */
	static DynamicObject model(String... plugins) {
		// The model stays unsaved so each test can adjust it before saving.
		DynamicObject m = obj("plat_changemodel", "id", MODEL_ID, "number", "CM-001", "enable", "1", "srcbill", SRC, "xbill", X);
		// target field, its "tab.label" name, flags: L = log, W = write back, E = can change
		String[] maps = { "billno 单据头.单据编号 -", "version 单据头.版本号 -", "bizdate 单据头.业务日期 LWE",
				"customer 单据头.客户 LWE", "level 单据头.等级 L", "urgent 单据头.加急 L", "amount 单据头.金额 W",
				"remark 单据头.备注 -", "qty 物料明细.数量 LWE", "price 物料明细.单价 L", "note 物料明细.备注 -",
				"planqty 计划明细.计划数量 LE", "plandate 计划明细.计划日期 -" };
		// Each target field maps to the source field of the same name. L, W and E become the
		// canlog, canwriteback and canenable flags, and "-" sets none of them.
		for (String s : maps) {
			String[] p = s.split(" ");
			row(m, "mappingentity", "targetfield", p[0], "targetfieldname", p[1], "sourcefield", p[0], "sourcefieldname", p[1],
					"canlog", p[2].contains("L"), "canwriteback", p[2].contains("W"), "canenable", p[2].contains("E"));
		}
		for (String p : plugins)
			row(m, "pluginentity", "classname", p, "pluginenable", true);
		return m;
	}

	/** Entry rows as "source row label:change type:qty:price:note[sub-rows]". */
	static String rows(DynamicObject x) {
		// Change rows print their source label, change type, qty, price and note, followed by
		// their sub-rows in brackets.
		StringJoiner all = new StringJoiner(" ");
		for (DynamicObject r : x.getDynamicObjectCollection("billentry")) {
			StringJoiner subs = new StringJoiner(" ", "[", "]");
			for (DynamicObject sr : r.getDynamicObjectCollection("subentry"))
				subs.add(labels.get(sr.get("subentrysrcid")) + ":" + sr.getString("subentrychangetype") + ":" + sr.getString("planqty"));
			all.add(labels.get(r.get("billentrysrcid")) + ":" + r.getString("billentrychangetype") + ":" + r.getString("qty") + ":"
					+ r.getString("price") + ":" + r.getString("note") + subs);
		}
		return all.toString();
	}

	@Test
	void generateChangeBill() {
		save(model());
		DynamicObject x = ChangeModelHelper.generateXBilll(SRC, (Long) srcA.getPkValue());
		assertEquals("SO-001", x.getString("billno"));
		assertEquals(day("2024-03-01"), x.getDate("bizdate"));
		assertEquals(c1.getPkValue(), x.getDynamicObject("customer").getPkValue());
		assertEquals(DEFAULT_ROWS, rows(x), "no plug-in: the default entry map registers billentry only");
		assertEquals("BT-DEFAULT", x.getDynamicObject("billtype").getString("number"));
		// The change number is the bill number plus "_" and the version.
		assertEquals("SO-001_2", x.getString("changebillno"));
		assertEquals("A|A|A|A", String.join("|", x.getString("billstatus"), x.getString("validstatus"),
				x.getString("changecancelstatus"), x.getString("changestatus")));
		assertEquals(srcA.getPkValue(), x.get("sourcebillid"));
		assertEquals(SRC, x.getString("sourcebillentity"));
		assertEquals(user.getPkValue(), x.getDynamicObject("creator").getPkValue());
		assertEquals(user.getPkValue(), x.getDynamicObject("modifier").getPkValue());

		// The array overload returns one change bill per source, in the same order.
		DynamicObject[] xs = ChangeModelHelper.generateXBilll(new DynamicObject[] { srcA, srcB });
		assertEquals(2, xs.length);
		assertEquals("SO-002_1", xs[1].getString("changebillno"));
		assertEquals(1, xs[1].getDynamicObjectCollection("billentry").size());
	}

	@Test
	void generateWithPlugins() {
		// Naming the default service explicitly gives the same rows as no plug-in.
		save(model(XBillChangeService.class.getName()));
		DynamicObject x = ChangeModelHelper.generateXBilll(SRC, (Long) srcA.getPkValue());
		assertEquals(DEFAULT_ROWS, rows(x), "the named service gives the default entry map");

		DynamicObject m = model(Plugin.class.getName());
		// With this flag the number gains a further suffix: SO-001_2_1.
		m.set("isnotupdateversion", true);
		save(m);
		x = ChangeModelHelper.generateXBilll(SRC, (Long) srcA.getPkValue());
		assertEquals("e1:B:2:10:n1[s1:B:1 s2:B:1] e2:B:5:20:n2[s3:B:5]", rows(x));
		assertEquals("插件已核对", x.getString("remark"), "the hook's change to the source bill is copied");
		assertEquals("", BusinessDataServiceHelper.loadSingle(srcA.getPkValue(), SRC).getString("remark"));
		assertEquals("SO-001_2_1", x.getString("changebillno"));

		// source entries named otherwise than the change bill's are matched by their labels
		save(obj("bos_entityobject", "id", "test_plancontract", "number", "test_plancontract", "name", new OrmLocaleValue("计划合同")));
		DynamicObject p = obj("test_plancontract", "billno", "PL-001", "version", 1);
		row(row(p, "itementry", "qty", dec("4")), "plans", "planqty", dec("3"));
		save(p);
		m.set("srcbill", "test_plancontract");
		save(m);
		DynamicObject xRow = ChangeModelHelper.generateXBilll("test_plancontract", (Long) p.getPkValue()).getDynamicObjectCollection("billentry").get(0);
		// stripTrailingZeros makes the check independent of the stored decimal scale.
		assertEquals("4|3", xRow.getBigDecimal("qty").stripTrailingZeros() + "|"
				+ xRow.getDynamicObjectCollection("subentry").get(0).getBigDecimal("planqty").stripTrailingZeros());
	}

	@Test
	void noChangeBillWithoutEnabledModel() {
		DynamicObject m = model();
		// With the model disabled both overloads give null. An unknown source id gives null even
		// with an enabled model.
		m.set("enable", "0");
		save(m);
		assertNull(ChangeModelHelper.generateXBilll(SRC, (Long) srcA.getPkValue()));
		assertNull(ChangeModelHelper.generateXBilll(new DynamicObject[] { srcA }));
		save(model());
		assertNull(ChangeModelHelper.generateXBilll(SRC, 6_069_999L), "no such source bill");
	}

	@Test
	void fieldLists() {
		DynamicObject m = model(XBillChangeService.class.getName());
		// Neither the disabled row nor the blank class name is expected among the change services.
		row(m, "pluginentity", "classname", "plugin.Disabled", "pluginenable", false);
		row(m, "pluginentity", "classname", " ", "pluginenable", true);
		save(m);
		MainEntityType xdt = EntityMetadataCache.getDataEntityType(X);
		// Header lists keep mapping order and leave out entry fields. Fields without E fall under
		// the unenabled list.
		assertEquals("[bizdate, customer, level, urgent]", Arrays.toString(ChangeModelHelper.getCanLogProperty(xdt)));
		assertEquals("[bizdate, customer, amount]", Arrays.toString(ChangeModelHelper.getCanWritebackProperty(xdt)));
		assertEquals("[bizdate, customer]", Arrays.toString(ChangeModelHelper.getEnableProperty(xdt)));
		assertEquals("[billno, version, level, urgent, amount, remark]", Arrays.toString(ChangeModelHelper.getUnEnableProperty(xdt)));
		// The result fits the enable list followed by the writeback list: [bizdate, customer] +
		// [bizdate, customer, amount]. For billentry it is [qty] + [qty].
		assertEquals("[bizdate, customer, bizdate, customer, amount]", Arrays.toString(ChangeModelHelper.getAllWritebackProperty(xdt)));
		assertEquals("[qty, price]", Arrays.toString(ChangeModelHelper.getCanLogProperty(xdt, "billentry")));
		assertEquals("[qty]", Arrays.toString(ChangeModelHelper.getCanWritebackProperty(xdt, "billentry")));
		assertEquals("[price, note]", Arrays.toString(ChangeModelHelper.getUnEnableProperty(xdt, "billentry")));
		assertEquals("[qty, qty]", Arrays.toString(ChangeModelHelper.getAllWritebackProperty(xdt, "billentry")));
		assertEquals("[planqty]", Arrays.toString(ChangeModelHelper.getEnableProperty(xdt, "subentry")));
		// Entry property lists start with id, seq and the row's source-id and change-type fields,
		// then the mapped ones. For subentry these come in an order other than the mappings' own
		// order.
		assertEquals("[id, seq, billentrysrcid, billentrychangetype, qty, price, note]",
				Arrays.toString(ChangeModelHelper.getProperty4Entry(xdt, "billentry")));
		assertEquals("[id, seq, subentrysrcid, subentrychangetype, plandate, planqty]",
				Arrays.toString(ChangeModelHelper.getProperty4Entry(xdt, "subentry")));
		assertArrayEquals(new String[] { XBillChangeService.class.getName() },
				ChangeModelHelper.getChangeService(ChangeModelHelper.getChangeModel4XBill(X)));
		// SRC is the source, not the change bill, of any model, so nothing is found.
		assertNull(ChangeModelHelper.getCanLogProperty(EntityMetadataCache.getDataEntityType(SRC)), "no model for this change bill");
		save(model());
		// A model with no plug-in rows gives null, not an empty array.
		assertNull(ChangeModelHelper.getChangeService(ChangeModelHelper.getChangeModel4XBill(X)));
	}

	@Test
	void conditions() {
		DynamicObject m = model();
		// Only srcA has an entry with qty ≥ 5, so the built filter should select it alone.
		m.set("areaconditionjson", "{\"filterRows\": [{\"fieldName\": \"billentry.qty\", \"compareType\": \">=\", \"value\": \"5\"}]}");
		m.set("areaconditiondesc", "数量不小于5");
		m.set("validoptype", "submit,audit");
		// Of the two validation rows only the enabled one is expected back.
		row(m, "validentity", "validconditionjson_tag", "{\"enabled\": true, \"description\": \"数量须大于0\"}");
		row(m, "validentity", "validconditionjson_tag", "{\"enabled\": false, \"description\": \"金额须大于0\"}");
		save(m);
		// The map value is a list of the FilterBuilder followed by the description.
		List<Object> area = ChangeModelHelper.getAreaConditionArray(MODEL_ID, SRC).get(MODEL_ID);
		assertEquals("数量不小于5", area.get(1));
		QFilter ids = new QFilter("id", "in", Arrays.asList(srcA.getPkValue(), srcB.getPkValue()));
		DynamicObject[] inArea = BusinessDataServiceHelper.load(SRC, "id", new QFilter[] { ids, ((FilterBuilder) area.get(0)).getQFilter() }, null);
		assertEquals(1, inArea.length);
		assertEquals(srcA.getPkValue(), inArea[0].getPkValue());

		List<ConditionValidation> valid = ChangeModelHelper.getValidConditionList(X);
		assertEquals(1, valid.size());
		assertEquals("数量须大于0", valid.get(0).getDescription());
		assertEquals(1, ChangeModelHelper.getValidConditionList(X, "audit").size());
		// The op-specific overload gives null when the op is not in validoptype, or when
		// validoptype is not set.
		assertNull(ChangeModelHelper.getValidConditionList(X, "save"), "op not listed");
		assertNull(ChangeModelHelper.getValidConditionList(SRC), "no model");

		save(model());
		Map<Long, List<Object>> none = ChangeModelHelper.getAreaConditionArray(MODEL_ID, SRC);
		// Without conditions the model's id is still a key, mapped to null, while a missing model
		// gives a null map.
		assertTrue(none.containsKey(MODEL_ID));
		assertNull(none.get(MODEL_ID));
		assertNull(ChangeModelHelper.getAreaConditionArray(6_069_999L, SRC), "missing model");
		assertNull(ChangeModelHelper.getValidConditionList(X, "audit"), "no op list");
	}

	@Test
	void changeLog() {
		// The plug-in model copies sub-entries as well, so the change bill has every collection
		// the log compares.
		DynamicObject model = save(model(Plugin.class.getName()));
		DynamicObject x = ChangeModelHelper.generateXBilll(SRC, (Long) srcA.getPkValue());
		x.set("bizdate", day("2024-03-15"));
		x.set("customer", c2);
		x.set("level", "B");
		x.set("urgent", true);
		x.set("changereason", "客户要求");
		List<DynamicObject> rows = x.getDynamicObjectCollection("billentry");
		// Row 1 goes up from 2 to 3, row 2 is marked cancelled ("C"), and a new row is added
		// ("A").
		rows.get(0).set("qty", dec("3"));
		rows.get(1).set("billentrychangetype", "C");
		row(x, "billentry", "billentrychangetype", "A", "qty", dec("1"), "price", dec("8"));
		// Saving and reloading both bills makes the comparison use stored values.
		save(x);
		x = BusinessDataServiceHelper.loadSingle(x.getPkValue(), X);
		DynamicObject src = BusinessDataServiceHelper.loadSingle(srcA.getPkValue(), SRC);

		// Keys: X for the header text, each entry key for its table, and "mdText" for the whole.
		Map<String, String> md = XBillLoglHelper.compareSrcBillNXBill(src, x, ChangeModelHelper.getXBillEntryAndOp(model));
		assertTrue(md.get(X).startsWith("### 销售合同【SO-001】变更情况 ### \n --- \n> 变更人：变更用户  \n> 变更单日期："), md.get(X));
		// Only changed header fields flagged L are listed. They are labelled by the part of their
		// mapped name after the dot, with dates in the user's format and enum and boolean
		// captions.
		assertTrue(md.get(X).endsWith("> 变更版本：2  \n> 变更原因：客户要求   \n#### 变更内容 ####\n|字段名称|原值|变更值|\n|-|-|-|\n"
				+ "|业务日期 |01/03/2024 |15/03/2024|\n|客户 |客户一 |客户二|\n|等级 |普通 |重要|\n|加急 |否 |是|\n"), md.get(X));
		// Columns are the L fields. An increase shows as "old >> **new**&uarr;", an added row in
		// italics and a cancelled row struck through.
		assertEquals("\n#### 物料明细变更内容 ####\n\n|数量|单价|\n|:-:|:-:|\n|2 >> **3**&uarr;|10|\n|*1*|*8*|\n|~~5~~|~~20~~|",
				md.get("billentry"));
		assertEquals(md.get(X) + md.get("billentry"), md.get("mdText"));
		assertFalse(md.containsKey("subentry"), "the source bill head has no sub-entry collection");
	}

	@Test
	void logRules() {
		save(model());
		DynamicObject x = ChangeModelHelper.generateXBilll(SRC, (Long) srcA.getPkValue());
		// A freshly generated bill has no changed rows, so only the table header remains.
		assertEquals("\n|数量|单价|\n|:-:|:-:|", XBillLoglHelper.genMDFormatString(srcA, x, "billentry", "billentry",
				new String[] { "qty", "price" }, "billentrysrcid", "billentrychangetype"), "unchanged rows are left out");
		// Entities with the same key, blank locale values, 2L and "2", and decimals of different
		// scale all count as equal.
		assertTrue(XBillLoglHelper.compareField(c1, BusinessDataServiceHelper.loadSingle(c1.getPkValue(), "bd_customer")));
		assertTrue(XBillLoglHelper.compareField(new OrmLocaleValue(), new OrmLocaleValue(" ")));
		assertTrue(XBillLoglHelper.compareField(2L, "2"));
		assertTrue(XBillLoglHelper.compareField(dec("1.0"), dec("1.00")));
		assertFalse(XBillLoglHelper.compareField(null, ""));
		// A decrease shows the down arrow.
		assertEquals("5 >> **3**&darr;", XBillLoglHelper.displayCompareFieldValue(dec("5"), null, dec("3"), null));
		MainEntityType xdt = EntityMetadataCache.getDataEntityType(X);
		// The change type is shown by its caption even with no property given.
		assertEquals("取消", XBillLoglHelper.displayFieldValue("billentrychangetype", "C", null));
		// The pipe is escaped so it cannot split a markdown table cell.
		assertEquals("a&#124;b", XBillLoglHelper.displayFieldValue("remark", "a|b", xdt.getProperty("remark")));
		assertEquals("12.5", XBillLoglHelper.displayFieldValue("amount", dec("12.500"), xdt.getProperty("amount")));
		// Without a property the date comes out as yyyy-MM-dd and false as "No".
		assertEquals("2024-03-01|No", XBillLoglHelper.displayFieldValue("bizdate", day("2024-03-01"))
				+ "|" + XBillLoglHelper.displayFieldValue("urgent", false));
	}
}
