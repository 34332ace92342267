/*
 * Checks MaterialHelper. Given a sales, purchase or inventory info record, or the material itself,
 * it finds the master material, business unit and price unit. Each info kind is saved with
 * different units, so every assert shows which field is read for that kind.
 */
package kd.scmc.plat.business.helper;

import static kd.scmc.plat.business.helper.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class MaterialHelperTest {
	static DynamicObject pcs, box, bag, kg, material, sal, pur, inv;

	@BeforeAll
	static void data() {
		pcs = save("bd_measureunits", "number", "material_PCS");
		box = save("bd_measureunits", "number", "material_BOX");
		bag = save("bd_measureunits", "number", "material_BAG");
		kg = save("bd_measureunits", "number", "material_KG");
		material = save("bd_material", "number", "material_MAT", "baseunit", pcs);
		// Sales info: business unit BOX and price unit BAG.
		sal = save("bd_materialsalinfo", "masterid", material, "salesunit", box, "salesvalunit", bag);
		// Purchase info: business unit BAG and price unit KG.
		pur = save("bd_materialpurchaseinfo", "masterid", material, "purchaseunit", bag, "purchasepriceunit", kg);
		// Inventory info has only one unit, so KG is expected as both business and price unit.
		inv = save("bd_materialinventoryinfo", "masterid", material, "inventoryunit", kg);
	}

	@Test
	void materialAndUnits() {
		// Every info kind resolves to its masterid material.
		assertEquals("material_MAT", MaterialHelper.getMaterialByMatBizOfNew(sal).getString("number"));
		assertEquals(id(box), id(MaterialHelper.getMaterialBizUnit(sal)));
		assertEquals(id(bag), id(MaterialHelper.getMaterialPriceUnit(sal)));
	}

	@Test
	void eachInfoKindAndTheMaster() {
		assertEquals(id(material), id(MaterialHelper.getMaterialByMatBizOfNew(pur)));
		assertEquals(id(material), id(MaterialHelper.getMaterialByMatBizOfNew(inv)));
		assertEquals(id(material), id(MaterialHelper.getMaterialByMatBizOfNew(material)));
		// A null input gives null.
		assertNull(MaterialHelper.getMaterialByMatBizOfNew(null));

		assertEquals(id(bag), id(MaterialHelper.getMaterialBizUnit(pur)));
		assertEquals(id(kg), id(MaterialHelper.getMaterialBizUnit(inv)));
		// The material itself falls back to its base unit, PCS, for both units.
		assertEquals(id(pcs), id(MaterialHelper.getMaterialBizUnit(material)));

		assertEquals(id(kg), id(MaterialHelper.getMaterialPriceUnit(pur)));
		assertEquals(id(kg), id(MaterialHelper.getMaterialPriceUnit(inv)));
		assertEquals(id(pcs), id(MaterialHelper.getMaterialPriceUnit(material)));
	}
}
