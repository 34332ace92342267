/*
 * Checks MeasureUnitHelper. It gives the rate from one unit to another, or to the material's base
 * unit, using the material's own unit rates before general conversions.
 */
package kd.scmc.plat.business.helper;

import static kd.scmc.plat.business.helper.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class MeasureUnitHelperTest {
	static DynamicObject pcs, box, pack, kg, g, lb, material;

	static DynamicObject unit(String number) {
		return save("bd_measureunits", "number", number);
	}

	/**
	 * Saves a general conversion of numerator/denominator from src to des.
	 */
	static void conv(DynamicObject src, DynamicObject des, String numerator, String denominator) {
		save("bd_measureunitconv", "srcmuid", src, "desmuid", des, "numerator", numerator, "denominator", denominator);
	}

	/**
	 * compareTo ignores scale, so 4 and 4.00 both pass.
	 */
	static void check(String expected, BigDecimal actual) {
		assertEquals(0, new BigDecimal(expected).compareTo(actual), "was " + actual);
	}

	@BeforeAll
	static void data() {
		pcs = unit("unit_PCS");
		box = unit("unit_BOX");
		pack = unit("unit_PACK");
		kg = unit("unit_KG");
		g = unit("unit_G");
		lb = unit("unit_LB");
		material = save("bd_material", "number", "unit_MAT", "baseunit", pcs);
		// BOX is 12 PCS for this material, against the general 10 saved just below.
		save("bd_multimeasureunit", "materialid", material, "measureunitid", box, "numerator", "12", "denominator", "1");
		conv(box, pcs, "10", "1"); // general rate, the material's own one wins
		conv(pack, pcs, "3", "1");
		conv(kg, g, "1000", "1");
	}

	@Test
	void businessRate() {
		// BOX→PACK is 12 / 3 = 4, which uses the material's 12. The general 10 would give 10 / 3.
		check("4", MeasureUnitHelper.getMeasureUnitConvForBiz(material, box, pack));
	}

	@Test
	void baseRates() {
		check("1", MeasureUnitHelper.getMeasureUnitConvForBase(material, pcs));
		check("12", MeasureUnitHelper.getMeasureUnitConvForBase(material, box));
		check("3", MeasureUnitHelper.getMeasureUnitConvForBase(material, pack));
		// KG has no path to PCS, so the base rate is null.
		assertNull(MeasureUnitHelper.getMeasureUnitConvForBase(material, kg));
	}

	@Test
	void unitToUnitWithoutBaseRates() {
		// KG→G uses the direct 1000, and G→KG is expected as its inverse, 0.001. KG→LB has no
		// conversion and gives null.
		check("1000", MeasureUnitHelper.getMeasureUnitConvForBiz(material, kg, g));
		check("0.001", MeasureUnitHelper.getMeasureUnitConvForBiz(material, g, kg));
		assertNull(MeasureUnitHelper.getMeasureUnitConvForBiz(material, kg, lb));
	}
}
