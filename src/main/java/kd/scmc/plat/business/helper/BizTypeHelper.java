/*
 * Builds ORM query filters that narrow material lookups to a business category, and loads the
 * business-type records bound to a bill form. The two filter builders share the same category
 * branching: the first reaches each field through the masterid. prefix, and the second names the
 * fields directly. A null return means the category adds no restriction, so callers get null
 * rather than an empty filter. getBizTypeByEntityID is independent of the filter builders and
 * queries bd_biztype directly.
 */
package kd.scmc.plat.business.helper;

import java.util.Arrays;
import java.util.List;

import kd.bd.sbd.consts.BizTypeConst;
import kd.bd.sbd.enums.BizCategoryEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.plat.common.enums.EnableStatusEnum;
import kd.scmc.plat.common.enums.StatusEnum;

/**
 * 根据业务类型获取过滤条件
 * 
 */
@Deprecated
public class BizTypeHelper { 
    
    public static QFilter getMaterialQFilterByBizCategory(String bizCategory) {
        
        // Stays null for BZ, WW, ZY, FX, JS and ST and for any unmatched value, including a null
        // bizCategory, since getValue().equals(null) is false.
        QFilter qFilter = null;
        if(BizCategoryEnum.BZ.getValue().equals(bizCategory) || BizCategoryEnum.WW.getValue().equals(bizCategory)) {
            
        }
        else if(BizCategoryEnum.FY.getValue().equals(bizCategory)) {
            qFilter = new QFilter("masterid.materialtype", QCP.equals, "7");
        }
        else if(BizCategoryEnum.ZC.getValue().equals(bizCategory)) {
            qFilter = new QFilter("masterid.materialtype", QCP.equals, "8");
            // ZC requires material type "8" together with enableasset "1", both reached through
            // masterid.
            qFilter.and("masterid.enableasset", QCP.equals, "1");
        }
        else if(BizCategoryEnum.VMI.getValue().equals(bizCategory)) {
            qFilter = new QFilter("masterid.enablevmi", QCP.equals, "1");
        }
        else if(BizCategoryEnum.ZY.getValue().equals(bizCategory) || BizCategoryEnum.FX.getValue().equals(bizCategory)
                || BizCategoryEnum.JS.getValue().equals(bizCategory) || BizCategoryEnum.ST.getValue().equals(bizCategory)) {
            
        }
        return qFilter;
    }
    
    
    /**
     * 根据业务类型获取物料主数据过滤条件
     */
    public static QFilter getMaterialMasteridQFilterByBizCategory(String bizCategory) {

        // Same category branching as the method above, with field names written without the
        // masterid. prefix; null again means no filter.
        QFilter qFilter = null;
        if (BizCategoryEnum.BZ.getValue().equals(bizCategory) || BizCategoryEnum.WW.getValue().equals(bizCategory)) {

        } else if (BizCategoryEnum.FY.getValue().equals(bizCategory)) {
            qFilter = new QFilter("materialtype", QCP.equals, "7");
        } else if (BizCategoryEnum.ZC.getValue().equals(bizCategory)) {
            qFilter = new QFilter("materialtype", QCP.equals, "8");
            qFilter.and("enableasset", QCP.equals, "1");
        } else if (BizCategoryEnum.VMI.getValue().equals(bizCategory)) {
            qFilter = new QFilter("enablevmi", QCP.equals, "1");
        } else if (BizCategoryEnum.ZY.getValue().equals(bizCategory) || BizCategoryEnum.FX.getValue().equals(bizCategory)
                || BizCategoryEnum.JS.getValue().equals(bizCategory) || BizCategoryEnum.ST.getValue().equals(bizCategory)) {

        }
        return qFilter;
    }
    
    public static List<DynamicObject> getBizTypeByEntityID(String formid){
        //筛选条件
        QFilter qFilter1 = new QFilter("billentity.billform", QCP.equals, formid);
        // Only business types that are audited, enabled and whose billentity.billform equals
        // formid are loaded, since all three filters must hold together.
        QFilter qFilter2 = new QFilter("status", QCP.equals, StatusEnum.AUDIT.getValue());
        QFilter qFilter3 = new QFilter("enable", QCP.equals, EnableStatusEnum.ENABLE.getValue());
         
        // The last argument, "number", is the order-by field for the loaded records.
        DynamicObject[] bizTypes= BusinessDataServiceHelper.load("bd_biztype", BizTypeConst.getAllSelector(),
                new QFilter[] {qFilter1,qFilter2,qFilter3},"number");
        // Arrays.asList gives a fixed-size list backed by the loaded array, so callers cannot add
        // or remove elements.
        return Arrays.asList(bizTypes);
    }
}
