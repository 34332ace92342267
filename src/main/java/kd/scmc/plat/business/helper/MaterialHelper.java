/*
 * Resolves material records and their unit fields from either a material master or one of its
 * inventory, purchase or sales info records. The argument's entity name picks the path: an info
 * record reaches the master through masterid or supplies its own unit field, and any other entity
 * is treated as the master. getMaterialBizUnit reloads the chosen unit record by key, while
 * getMaterialPriceUnit returns the referenced object as it is.
 */
package kd.scmc.plat.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.plat.common.util.CommonUtils;

@Deprecated
public class MaterialHelper {
    
    /**
     * 获取物料主数据
     */
    public static DynamicObject getMaterialByMatBizOfNew(DynamicObject material) {

        if (CommonUtils.isNull(material)) {
            return null;
        }

        // For the three info entities the master id comes from masterid, which must be set, or
        // getPkValue throws NullPointerException.
        if ("bd_materialinventoryinfo".equals(material.getDataEntityType().getName())
                || "bd_materialpurchaseinfo".equals(material.getDataEntityType().getName())
                || "bd_materialsalinfo".equals(material.getDataEntityType().getName())) {

            QFilter qFilter1 = new QFilter("id", QCP.equals, material.getDynamicObject("masterid").getPkValue());
            material = BusinessDataServiceHelper.loadSingleFromCache("bd_material", new QFilter[] {qFilter1});

        } else {
            // Any other entity, including bd_material itself, is looked up by its own primary key,
            // so even a master argument is replaced by the cached copy.
            QFilter qFilter1 = new QFilter("id", QCP.equals, material.getPkValue());
            material = BusinessDataServiceHelper.loadSingleFromCache("bd_material", new QFilter[] {qFilter1});
        }

        return material;
    }

    /**
     * 物料默认计量单位
     * 
     */
    public static DynamicObject getMaterialBizUnit(DynamicObject material) {

        DynamicObject bizUnit = null;

        // material must not be null; entities other than the three info types fall through to
        // baseunit.
        String entityName = material.getDataEntityType().getName();

        if ("bd_materialinventoryinfo".equals(entityName)) {
            bizUnit = material.getDynamicObject("inventoryunit");
        } else if ("bd_materialpurchaseinfo".equals(entityName)) {
            bizUnit = material.getDynamicObject("purchaseunit");
        } else if ("bd_materialsalinfo".equals(entityName)) {
            bizUnit = material.getDynamicObject("salesunit");
        } else {
            bizUnit = material.getDynamicObject("baseunit");
        }

        // The chosen unit is reloaded by its primary key and its own entity type; an empty unit
        // field makes this throw NullPointerException.
        bizUnit = BusinessDataServiceHelper.loadSingle(bizUnit.getPkValue(),bizUnit.getDataEntityType().getName());

        return bizUnit;
    }

    /**
     * 物料默认计价单位
     */
    public static DynamicObject getMaterialPriceUnit(DynamicObject material) {

        DynamicObject priceUnit = null;
        // Price unit fields differ from the business unit ones: inventoryunit, purchasepriceunit,
        // salesvalunit, else baseunit; the referenced object is returned without reload and may be
        // null.
        if ("bd_materialinventoryinfo".equals(material.getDataEntityType().getName())) {
            priceUnit = material.getDynamicObject("inventoryunit");

        } else if ("bd_materialpurchaseinfo".equals(material.getDataEntityType().getName())) {
            priceUnit = material.getDynamicObject("purchasepriceunit");

        } else if ("bd_materialsalinfo".equals(material.getDataEntityType().getName())) {
            priceUnit = material.getDynamicObject("salesvalunit");
        }

        else {
            priceUnit = material.getDynamicObject("baseunit");
        }
        return priceUnit;
    }

    
}
