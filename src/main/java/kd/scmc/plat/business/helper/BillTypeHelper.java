/*
 * Loads bill type records (billformid, number, name) from the cache, matching only types that are
 * audited and enabled, by number, by id or by form id. getBillTypeByEntity reuses
 * getBillTypesByEntity and takes its first record; that query sorts with "isdefault desc", so
 * default types come first in the load.
 */
package kd.scmc.plat.business.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.plat.common.enums.EnableStatusEnum;
import kd.scmc.plat.common.enums.StatusEnum;
import kd.scmc.plat.common.util.CommonUtils;

/**
 * 单据类型
 *
 */
@Deprecated
public class BillTypeHelper {
	
	/**
	 * 根据编码获取单据类型
	 */
	public static DynamicObject getBillTypeByNumber(String number) {
		// All three filters must match, so a disabled or unaudited type returns null even if the
		// number exists.
		QFilter qFilter1 = new QFilter("status", "=", StatusEnum.AUDIT.getValue());
		QFilter qFilter2 = new QFilter("number", "=", number);
		QFilter qFilter3 = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());
		
		return BusinessDataServiceHelper.loadSingleFromCache("bos_billtype",
				"billformid,number,name", new QFilter[] { qFilter1, qFilter2 , qFilter3 });
	}
	
	/**
	 * 根据id获取单据类型
	 */
	public static DynamicObject getBillTypeByID(String id) {
		QFilter qFilter1 = new QFilter("status", "=", StatusEnum.AUDIT.getValue());
		QFilter qFilter2 = new QFilter("id", "=", id);
		QFilter qFilter3 = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());
		
		return BusinessDataServiceHelper.loadSingleFromCache("bos_billtype",
				"billformid,number,name", new QFilter[] { qFilter1, qFilter2 , qFilter3 });
	}

	/**
	 * 根据实体编码获取单据类型
	 */
	public static Map<Object, DynamicObject> getBillTypesByEntity(String formid){
		QFilter qFilter1 = new QFilter("status", "=", StatusEnum.AUDIT.getValue());
		QFilter qFilter2 = new QFilter("billformid", "=", formid);
		QFilter qFilter3 = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());
		
		
		// Sorted by isdefault descending, so types flagged as default lead the result.
		Map<Object, DynamicObject> billTypes = BusinessDataServiceHelper.loadFromCache("bos_billtype",
				"billformid,number,name", 
				new QFilter[] { qFilter1, qFilter2 , qFilter3 },
				"isdefault desc");
		
		// An empty result collapses to null, and getBillTypeByEntity checks for both null and
		// empty.
		if(CommonUtils.isNull(billTypes)){
			return null;
		}
		
		return billTypes;
	}
	
	/**
	 * 根据实体编码获取单据类型
	 */
	public static DynamicObject getBillTypeByEntity(String formid){
		Map<Object, DynamicObject> billTypes = BillTypeHelper.getBillTypesByEntity(formid);
		if(billTypes==null||billTypes.isEmpty()) return null;
		// Takes the first value in the map's iteration order. This is the default type only when
		// the map keeps the sorted load order.
		return (DynamicObject)billTypes.values().toArray()[0];
	}
}
