/*
 * Checks how BillQtyAndUnitHelper converts and rounds quantities on a bill row. data() saves, once
 * for the class, six measure units with their precision and rounding mode, their conversions to
 * PCS, a material and its sales info. model() builds and reloads a one-row bill over those units.
 * Each test calls the helper with a changed field and compares the row's values numerically
 * through check().
 */
package kd.scmc.plat.business.helper;

import static kd.scmc.plat.business.helper.FormModelData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

class BillQtyAndUnitHelperTest {
	// precisionaccount: 1 half up, 2 truncate, 3 carry
	static DynamicObject pcs, box, cas, pack, doz, kg, mat, salInfo;

	/**
	 * Saves a unit and, when toPcs is given, a conversion of toPcs/1 from it to pcs, so pcs must
	 * already exist. That is why data() creates pcs first, with no conversion of its own.
	 */
	static DynamicObject unit(String number, int precision, String rounding, String toPcs) {
		DynamicObject u = save("bd_measureunits", "number", number, "precision", precision, "precisionaccount", rounding);
		if (toPcs != null)
			save("bd_measureunitconv", "srcmuid", u, "desmuid", pcs, "numerator", toPcs, "denominator", "1");
		return u;
	}

	@BeforeAll
	static void data() {
		pcs = unit("qty_PCS", 0, "1", null);
		box = unit("qty_BOX", 2, "1", "12");
		cas = unit("qty_CASE", 2, "2", "24");
		pack = unit("qty_PACK", 1, "3", "6");
		doz = unit("qty_DOZ", 1, "1", "12");
		// kg gets no conversion at all, so later tests can expect rates and quantities of 0 when
		// it is chosen.
		kg = unit("qty_KG", 3, "1", null);
		// The reverse conversion, 1/12, lets getUnitRateConv go from PCS to BOX, which the tests
		// expect as 0.0833333333.
		save("bd_measureunitconv", "srcmuid", pcs, "desmuid", box, "numerator", "1", "denominator", "12");
		mat = save("bd_material", "number", "qty_MAT", "baseunit", pcs);
		// getQty is expected to take its unit (BOX) and price unit (PACK) from this sales info.
		salInfo = save("bd_materialsalinfo", "masterid", mat, "salesunit", box, "salesvalunit", pack);
	}

	/** One row: sold in BOX (12), auxiliary CASE (24), priced per PACK (6), base unit PCS. */
	static IDataModel model(String qty) {
		DynamicObject b = obj("test_samplebill", "billno", "qty-bill");
		row(b, "billentry", "material", salInfo, "baseunit", pcs, "qty", qty, "unit", box, "unitrate", "12", "bizunit", cas, "bizunitrate", "24",
				"priceunit", pack, "priceunitrate", "6");
		return FormModelData.model(b);
	}

	@Test
	void setBizAndPriceQtyOnQty() {
		IDataModel m = model("2.9");
		// Both setters are told that "qty" changed, with its new value, so they derive the base,
		// business and price quantities from it.
		BillQtyAndUnitHelper.setBizQtyAndUnit(m, 0, "qty", dec("2.9"));
		BillQtyAndUnitHelper.setPriceQtyAndUnit(m, 0, "qty", dec("2.9"));
		// 34.8 PCS rounds half up to 35; 35/24 CASE truncated to 1.45; 35/6 PACK carried to 5.9
		check(m, 0, "baseqty=35 qtybizunit=1.45 priceqty=5.9");
	}

	@Test
	void unitChanges() {
		IDataModel m = model("2.96");
		// The expected values fit 2.96 rounded half up to DOZ's one decimal as 3.0, then 3.0 × 12
		// = 36 PCS and 36 / 24 = 1.5 CASE.
		BillQtyAndUnitHelper.setBizQtyAndUnit(m, 0, "unit", doz);
		check(m, 0, "qty=3.0 unitrate=12 baseqty=36 qtybizunit=1.5");
		// With BOX as price unit the rate is 12 and the price quantity is 36 / 12 = 3.
		BillQtyAndUnitHelper.setPriceQtyAndUnit(m, 0, "priceunit", box);
		check(m, 0, "priceunitrate=12 priceqty=3");
		// An entered price quantity sets the rate instead: 36 PCS / 4 = 9.
		BillQtyAndUnitHelper.setPriceQtyAndUnit(m, 0, "priceqty", dec("4"));
		check(m, 0, "priceunitrate=9");
		// no conversion from KG: rate and quantities 0
		BillQtyAndUnitHelper.setBizQtyAndUnit(m, 0, "unit", kg);
		// qty keeps its 3 while the rate and both derived quantities drop to 0.
		check(m, 0, "qty=3 unitrate=0 baseqty=0 qtybizunit=0");
		// rates still empty: the entered price quantity gives the rate
		m.setValue("baseqty", dec("36"), 0);
		m.setValue("unitrate", null, 0);
		m.setValue("priceunitrate", null, 0);
		BillQtyAndUnitHelper.setPriceQtyAndUnit(m, 0, "priceqty", dec("4"));
		check(m, 0, "priceunitrate=9");
	}

	@Test
	void getUnitRateConv() {
		Long m = (Long) mat.getPkValue(), p = (Long) pcs.getPkValue();
		// compareTo ignores scale, while the next two asserts expect the exact BigDecimal, ONE and
		// a ten-place 1/12.
		assertEquals(0, dec("12").compareTo(BillQtyAndUnitHelper.getUnitRateConv(m, (Long) box.getPkValue(), p)));
		assertEquals(BigDecimal.ONE, BillQtyAndUnitHelper.getUnitRateConv(m, p, p));
		assertEquals(dec("0.0833333333"), BillQtyAndUnitHelper.getUnitRateConv(m, p, (Long) box.getPkValue()));
		assertEquals(0, BillQtyAndUnitHelper.getUnitRateConv(m, (Long) kg.getPkValue(), p).signum(), "no conversion");
		// A missing material or conversion yields zero rather than null, so signum() is safe to
		// call.
		assertEquals(0, BillQtyAndUnitHelper.getUnitRateConv(null, p, p).signum(), "no material");
	}

	@Test
	void getQty() {
		// From 35 PCS: 35 / 12 = 2.9166 gives 2.92 at BOX's two decimals half up, 35 / 24 = 1.4583
		// truncates to 1.45 CASE, and 35 / 6 = 5.833 carries up to 5.9 PACK.
		Map<String, Object> q = BillQtyAndUnitHelper.getQty(salInfo, dec("35"), pcs, null, null, cas, null, null, null);
		assertEquals(box.getPkValue(), ((DynamicObject) q.get("unit")).getPkValue());
		// The given business unit is expected back as the very same object, not a reloaded copy.
		assertSame(cas, q.get("bizunit"));
		assertEquals(pack.getPkValue(), ((DynamicObject) q.get("priceunit")).getPkValue());
		check(q::get, "qty=2.92 unitrate=12 qtybizunit=1.45 bizunitrate=24 priceqty=5.9 priceunitrate=6");
		// no material: the given rates, default precision
		q = BillQtyAndUnitHelper.getQty(null, dec("36"), pcs, box, dec("12"), null, null, null, null);
		check(q::get, "qty=3 unitrate=12 qtybizunit=0 priceqty=0");
	}
}
