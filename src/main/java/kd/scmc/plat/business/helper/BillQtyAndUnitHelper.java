/*
 * Keeps the quantity, unit and conversion-rate fields of one entry row in step when a user edits
 * the unit quantity, the unit or the pricing fields, and builds a full set of derived quantities
 * for a material. setBizQtyAndUnit derives the base quantity and the auxiliary quantity from the
 * unit quantity and writes them to the row. setPriceQtyAndUnit derives pricing values from the
 * base quantity already on the row, so for the same edit it should run after setBizQtyAndUnit.
 * Every rate comes from getUnitRateConv, which returns zero rather than null. Results are rounded
 * to each unit's precision and rounding mode.
 */
package kd.scmc.plat.business.helper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bd.sbd.utils.StringUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scmc.plat.common.consts.Constants;
import kd.scmc.plat.common.enums.PrecisionAccountEnum;
import kd.scmc.plat.common.util.CommonUtils;

/**
 * 单据数量换算helper
 *
 */
@Deprecated
public class BillQtyAndUnitHelper {
	/**
	 * Rates are compared against this before any division, so a zero rate leaves the old quantity
	 * in place instead of throwing.
	 */
	private static final BigDecimal zero = BigDecimal.ZERO;
	/**
	 * Property read with getInt on a unit object; it gives the number of decimal places passed to
	 * setScale.
	 */
	private static final String UNIT_PRECISION = "precision";//物料单位精度
	private static final String UNIT_PRECISIONTYPE = "precisionaccount";//舍入方式
	/**
	 * 基本数量、基本单位、销售(采购)数量、销售(采购)单位、单位换算率、辅单位、辅单位数量、辅单位换算率换算
	 * @param bill  数据模型
	 * @param rowindex 分录行号
	 * @param fieldName 子分录编码key值
	 * @param newValue 子分录编码新值
	 */
	public static void setBizQtyAndUnit(IDataModel bill, int rowindex, String fieldName, Object newValue){
		// Used only to check whether the auxiliary-unit fields exist on the billentry entry,
		// because some bills do not define them.
		MainEntityType dataEntityType = bill.getDataEntityType();
		
		BigDecimal baseQty = (BigDecimal)bill.getValue("baseqty",rowindex);//基本数量
		DynamicObject baseUnit = (DynamicObject)bill.getValue("baseunit",rowindex);//基本单位
		BigDecimal qty = (BigDecimal)bill.getValue("qty",rowindex);//销售单位数量
		BigDecimal unitRate = (BigDecimal)bill.getValue("unitrate",rowindex);//单位换算率
		
		// These two stay null unless all three auxiliary fields exist, and later steps skip
		// auxiliary work while they are null.
		BigDecimal qtyBizUnit = null;//辅计量单位数量
		BigDecimal bizUnitRate = null;//辅资类换算率
		
		// These defaults apply when a unit is empty.
		int baseUnitPrecision = 10;//基本单位精度，如果为空默认10
		int baseUnitPrecisionType = BigDecimal.ROUND_HALF_UP;//基础单位精度类型
		int bizUnitPrecision = 10;//辅计量单位精度
		int bizUnitPrecisionType = BigDecimal.ROUND_HALF_UP;//辅计量单位精度类型
		
		if(MetaDataHelper.isExistField(dataEntityType, "billentry", "qtybizunit") 
				&& MetaDataHelper.isExistField(dataEntityType, "billentry", "bizunitrate")
				&& MetaDataHelper.isExistField(dataEntityType, "billentry", "bizunit")){
			qtyBizUnit = (BigDecimal)bill.getValue("qtybizunit", rowindex);//辅计量单位数量
			bizUnitRate = (BigDecimal)bill.getValue("bizunitrate", rowindex);//辅资类换算率
			DynamicObject bizUnit = (DynamicObject)bill.getValue("bizunit",rowindex);//辅计量单位
			if(bizUnit!=null){
				bizUnitPrecision = bizUnit.getInt(UNIT_PRECISION);//辅计量单位精度
				// The rounding mode is overridden only when the unit stores one; getEnumByVal maps
				// the stored value to the mode passed to setScale.
				if(!CommonUtils.isNull(bizUnit.get(UNIT_PRECISIONTYPE))){
					bizUnitPrecisionType = PrecisionAccountEnum.getEnumByVal(bizUnit.getInt(UNIT_PRECISIONTYPE));//辅计量单位精度类型
				}
			}
		}
		
		if(baseUnit!=null){
			baseUnitPrecision = baseUnit.getInt(UNIT_PRECISION);//基本单位精度
			if(!CommonUtils.isNull(baseUnit.get(UNIT_PRECISIONTYPE))){
				baseUnitPrecisionType = PrecisionAccountEnum.getEnumByVal(baseUnit.getInt(UNIT_PRECISIONTYPE));//基本单位精度类型
			}
		}
		
		
		//设置换算率精度
		if(unitRate!=null)unitRate = unitRate.setScale(10,BigDecimal.ROUND_HALF_UP);
		// Rates are normalised to 10 decimals, rounding half up, before any multiply or divide.
		if(bizUnitRate!=null)bizUnitRate = bizUnitRate.setScale(10,BigDecimal.ROUND_HALF_UP);
		// Only "qty" and "unit" are handled; any other field name leaves the row unchanged.
		switch (fieldName) {
			case "qty"://销售数量
				// A cleared quantity counts as zero. For example, qty 3 with unitRate 12 gives
				// baseQty 36, rounded to the base unit's precision. With no rate, the existing
				// baseQty is only re-rounded.
				qty = newValue==null?zero:(BigDecimal)newValue;
				if(unitRate!=null){
					baseQty = qty.multiply(unitRate);//从单位数量计算基本数量
				}
				baseQty = baseQty.setScale(baseUnitPrecision,baseUnitPrecisionType);
				bill.setValue("baseqty",baseQty,rowindex);
				
				//根据辅计量单位换算率和基本数量计算辅计量单位数量
				if(bizUnitRate != null && bizUnitRate.compareTo(zero)!=0 
						&& MetaDataHelper.isExistField(dataEntityType, "billentry", "qtybizunit")){
					// The division runs at 10 digits and is then rounded to the auxiliary
					// precision. For example, baseQty 36 with bizUnitRate 24 gives 1.5000000000,
					// which becomes 1.50 at precision 2.
					qtyBizUnit = baseQty.divide(bizUnitRate, 10, BigDecimal.ROUND_HALF_UP);
					qtyBizUnit = qtyBizUnit.setScale(bizUnitPrecision,bizUnitPrecisionType);
					bill.setValue("qtybizunit", qtyBizUnit, rowindex);
				}
				
				break;
			case "unit"://销售单位
				// The quantity is first re-rounded to the new unit's precision. For example, 2.345
				// at precision 2 with half-up rounding becomes 2.35, and this value then drives
				// the base quantity.
				DynamicObject unit = (DynamicObject)newValue;
				if(unit!=null) {
					int precision = unit.getInt("precision");//精度
					// The rounding mode is read as a string and parsed only when it is non-empty;
					// otherwise it stays ROUND_HALF_UP.
					String precisionaccountStr = unit.getString("precisionaccount");
					int precisionaccount = BigDecimal.ROUND_HALF_UP;//舍入方式
					if(!StringUtils.isEmpty(precisionaccountStr)) {
						precisionaccount = PrecisionAccountEnum.getEnumByVal(Integer.parseInt(precisionaccountStr));
					}
					qty = qty.setScale(precision,precisionaccount);
					bill.setValue("qty", qty, rowindex);
				}
				
				//切换单位时，重新计算换算率
				DynamicObject masterMaterial = (DynamicObject)bill.getValue("materialmasterid", rowindex);
				if(masterMaterial == null) {
					DynamicObject material = (DynamicObject)bill.getValue("material", rowindex);
					masterMaterial = MaterialHelper.getMaterialByMatBizOfNew(material);
				}
				// The rate is recomputed only when the material, the new unit and the base unit
				// are all known. When no conversion is found, the rate becomes 0 and the base
				// quantity becomes 0.
				if(masterMaterial != null && unit != null && baseUnit != null) {
					unitRate = getUnitRateConv((Long)masterMaterial.getPkValue(), 
							(Long)unit.getPkValue(), (Long)baseUnit.getPkValue());
				}
				if(unitRate != null) {
					baseQty = qty.multiply(unitRate);//从单位数量计算基本数量
				}
				bill.setValue("unitrate", unitRate, rowindex);
				baseQty = baseQty.setScale(baseUnitPrecision,baseUnitPrecisionType);
				bill.setValue("baseqty", baseQty, rowindex);
				
				//切换单位后根据基础数量和辅助单位换算率算辅助数量
				if(MetaDataHelper.isExistField(dataEntityType, "billentry", "qtybizunit") 
						&& MetaDataHelper.isExistField(dataEntityType, "billentry", "bizunitrate")){
					// Without a non-zero auxiliary rate, the existing auxiliary quantity is
					// re-rounded and written back unchanged.
					if(bizUnitRate != null && bizUnitRate.compareTo(zero)!=0){
						//辅单位数量
						qtyBizUnit  = baseQty.divide(bizUnitRate, 10, BigDecimal.ROUND_HALF_UP);
					}
					if(qtyBizUnit!=null)
						qtyBizUnit = qtyBizUnit.setScale(bizUnitPrecision,bizUnitPrecisionType);
					bill.setValue("qtybizunit", qtyBizUnit, rowindex);
				}
				
				break;
			default:
				break;
		}
	}
	
	/**
	 * 基本数量、基本单位、计价数量、计价单位、计价单位换算率换算
	 * @param bill  数据模型
	 * @param rowindex 分录行号
	 * @param fieldName 子分录编码key值
	 * @param newValue 子分录编码新值
	 */
	public static void setPriceQtyAndUnit(IDataModel bill, int rowindex, String fieldName, Object newValue){
		
		// Reads the current row; baseqty must already reflect the latest unit-quantity edit for
		// the results below to be current.
		BigDecimal baseQty = (BigDecimal)bill.getValue("baseqty",rowindex);//基本数量
		DynamicObject baseUnit = (DynamicObject)bill.getValue("baseunit",rowindex);//基本单位
		BigDecimal unitRate = (BigDecimal)bill.getValue("unitrate",rowindex);//单位换算率
		BigDecimal priceQty = (BigDecimal)bill.getValue("priceqty",rowindex);//计价数量
		DynamicObject priceUnit = (DynamicObject)bill.getValue("priceunit",rowindex);//计价单位
		BigDecimal priceUnitRate = (BigDecimal)bill.getValue("priceunitrate",rowindex);//计价单位换算率
		
		//计价单位精度、精度类型
		int priceUnitPrecision = 10;
		int priceUnitPrecisionType = BigDecimal.ROUND_HALF_UP;
		if(priceUnit!=null){
			priceUnitPrecision = priceUnit.getInt(UNIT_PRECISION);//计价单位精度
			if(!CommonUtils.isNull(priceUnit.get(UNIT_PRECISIONTYPE))){
				priceUnitPrecisionType = PrecisionAccountEnum.getEnumByVal(priceUnit.getInt(UNIT_PRECISIONTYPE));//计价单位精度类型
			}
		}
		//设置换算率精度
		unitRate = unitRate == null ? null : unitRate.setScale(10,BigDecimal.ROUND_HALF_UP);
		priceUnitRate = priceUnitRate == null ? null : priceUnitRate.setScale(10,BigDecimal.ROUND_HALF_UP);
		
		// "qty" and "unit" both recompute the price quantity from the base quantity. For example,
		// baseQty 36 with priceUnitRate 12 gives 3, rounded to the price unit's precision.
		switch (fieldName) {
			case "qty":
				if(priceUnitRate != null && priceUnitRate.compareTo(zero)!=0){
					priceQty = baseQty.divide(priceUnitRate, 10, BigDecimal.ROUND_HALF_UP);
				}
				priceQty = priceQty.setScale(priceUnitPrecision,priceUnitPrecisionType);
				bill.setValue("priceqty", priceQty, rowindex);
				break;
			case "unit":
				if(priceUnitRate != null && priceUnitRate.compareTo(zero)!=0){
					priceQty = baseQty.divide(priceUnitRate, 10, BigDecimal.ROUND_HALF_UP);
				}
				priceQty = priceQty.setScale(priceUnitPrecision,priceUnitPrecisionType);
				bill.setValue("priceqty", priceQty, rowindex);
				break;
			// An edited price quantity derives the rate backwards: baseQty 36 with priceQty 4
			// gives rate 9. A zero or null entry keeps the old rate, and the price quantity itself
			// is not written here.
			case "priceqty":
				priceQty = (BigDecimal)newValue;
				if(priceQty != null && priceQty.compareTo(zero)!=0){
					priceUnitRate = baseQty.divide(priceQty, 10, BigDecimal.ROUND_HALF_UP);
				}
				bill.setValue("priceunitrate", priceUnitRate, rowindex);
				break;
			// Precision and rounding mode stay those read at the start from the row's price unit.
			// The new unit only affects the rate, which runs from the price unit to the base unit.
			case "priceunit":
				priceUnit = (DynamicObject)newValue;
				//切换单位时，重新计算换算率
				DynamicObject masterMaterial = (DynamicObject)bill.getValue("materialmasterid", rowindex);
				if(masterMaterial == null) {
					DynamicObject material = (DynamicObject)bill.getValue("material", rowindex);
					masterMaterial = MaterialHelper.getMaterialByMatBizOfNew(material);
				}
				if(masterMaterial != null && baseUnit!=null && priceUnit != null) {
					priceUnitRate = getUnitRateConv((Long)masterMaterial.getPkValue(), 
							(Long)priceUnit.getPkValue(), (Long)baseUnit.getPkValue());
				}
				if(priceUnitRate != null && priceUnitRate.compareTo(zero)!=0){
					priceQty = baseQty.divide(priceUnitRate, 10, BigDecimal.ROUND_HALF_UP);
				}
				
				bill.setValue("priceunitrate", priceUnitRate, rowindex);
				priceQty = priceQty.setScale(priceUnitPrecision,priceUnitPrecisionType);
				bill.setValue("priceqty", priceQty, rowindex);
				
				break;
			default:
				break;
		}
	}
	
	
	
	/**
	 * 获取物料(SKU)单位原始换算率
	 * @param materialId 物料ID
	 * @param srcUnitId 源单位ID
	 * @param desUnitId 目标单位ID
	 * @return 换算率，无法获取时为0
	 */
	public static BigDecimal getUnitRateConv(Long materialId,Long srcUnitId,Long desUnitId){
		BigDecimal unitRate = null;
		
		if(materialId != null && srcUnitId != null && desUnitId != null) {
			if(srcUnitId.longValue() == desUnitId.longValue()) {
				unitRate = Constants.ONE;
			}else {
				//获取数据中心维护单位换算率
				DynamicObject muConv = BaseDataServiceHelper.getMUConv(materialId, srcUnitId, desUnitId);
				if(muConv != null && muConv.getInt("numerator") != 0) {
					//计算换算率
					unitRate = new BigDecimal(muConv.getInt("numerator")).divide(new BigDecimal(muConv.getInt("denominator")), 10, BigDecimal.ROUND_HALF_UP);
				}
			}
		}else {
			unitRate = Constants.ZERO;
		}
		
		//如果空则设为0
		if(unitRate == null) {
			unitRate = Constants.ZERO;
		}
		
		return unitRate;
	}
	
	/**
	 * 获取基本数量、单位、单位数量、单位换算率、辅单位、辅单位数量、辅资类换算率、计价单位、计价单位数量、计价单位换算率
	 * @param material 物料
	 * @param baseQty 基本数量
	 * @param baseUnit 基础单位
	 * @param unit 销售单位
	 * @param unitRate 对应单位换算率
	 * @param bizUnit 辅计量单位
	 * @param bizUnitRate 辅资类换算率
	 * @param priceUnit 计价单位
	 * @param priceUnitRate 计价单位换算率
	 * @return 各数量、单位及换算率
	 */
	public static Map<String,Object> getQty(DynamicObject material,
			BigDecimal baseQty,DynamicObject baseUnit,
			DynamicObject unit,BigDecimal unitRate,
			DynamicObject bizUnit,BigDecimal bizUnitRate,
			DynamicObject priceUnit,BigDecimal priceUnitRate){
		Map<String,Object> map = new HashMap<String,Object>();
		
		// Quantities default to zero, so a null baseQty or a zero or null rate yields zero rather
		// than null.
		BigDecimal qty = Constants.ZERO;
		BigDecimal qtyBizUnit = Constants.ZERO;
		BigDecimal priceQty = Constants.ZERO;
		
		//单位精度、精度类型
		int priceUnitPrecision = 10;
		int unitPrecision = 10;
		int bizUnitPrecision = 10;
		int priceUnitPrecisionType = BigDecimal.ROUND_HALF_UP;
		int unitPrecisionType = BigDecimal.ROUND_HALF_UP;
		int bizUnitPrecisionType = BigDecimal.ROUND_HALF_UP;
		
		if(material != null && baseUnit != null){
			Long baseUnitId = (Long)baseUnit.getPkValue();
			
			DynamicObject masterMaterial = MaterialHelper.getMaterialByMatBizOfNew(material);
			
			//销售单位
			if(unit == null){
				// The unit and the auxiliary unit both fall back to getMaterialBizUnit, so a
				// missing value in either gets the same default unit.
				unit = MaterialHelper.getMaterialBizUnit(material);
			}
			if(unit != null){
				unitRate = getUnitRateConv((Long)masterMaterial.getPkValue(), (Long)unit.getPkValue(), baseUnitId);
				
				unitPrecision = unit.getInt(UNIT_PRECISION);//销售单位精度
				if(!CommonUtils.isNull(unit.get(UNIT_PRECISIONTYPE))){
					unitPrecisionType = PrecisionAccountEnum.getEnumByVal(unit.getInt(UNIT_PRECISIONTYPE));//销售单位精度类型
				}
			}
			
			//辅计量单位
			if(bizUnit == null){
				bizUnit = MaterialHelper.getMaterialBizUnit(material);
			}
			if(bizUnit != null){
				bizUnitRate = getUnitRateConv((Long)masterMaterial.getPkValue(), (Long)bizUnit.getPkValue(), baseUnitId);
				
				//单位精度
				bizUnitPrecision = bizUnit.getInt(UNIT_PRECISION);//辅计量单位精度
				if(!CommonUtils.isNull(bizUnit.get(UNIT_PRECISIONTYPE))){
					bizUnitPrecisionType = PrecisionAccountEnum.getEnumByVal(bizUnit.getInt(UNIT_PRECISIONTYPE));//辅计量单位精度类型
				}
			}
			
			//计价单位
			if(priceUnit == null){
				priceUnit = MaterialHelper.getMaterialPriceUnit(material);
			}
			if(priceUnit != null){
				priceUnitRate = getUnitRateConv((Long)masterMaterial.getPkValue(), (Long)priceUnit.getPkValue(), baseUnitId);
				//单位精度
				priceUnitPrecision = priceUnit.getInt(UNIT_PRECISION);//计价单位精度
				if(!CommonUtils.isNull(priceUnit.get(UNIT_PRECISIONTYPE))){
					priceUnitPrecisionType = PrecisionAccountEnum.getEnumByVal(priceUnit.getInt(UNIT_PRECISIONTYPE));//计价单位精度类型
				}
			}
		}
		
		if(baseQty != null){
			if(unitRate != null && unitRate.compareTo(zero)!=0){
				qty = baseQty.divide(unitRate, unitPrecision, unitPrecisionType);
			}
			if(bizUnitRate != null && bizUnitRate.compareTo(zero)!=0){
				qtyBizUnit = baseQty.divide(bizUnitRate, bizUnitPrecision,bizUnitPrecisionType);
			}
			if(priceUnitRate != null && priceUnitRate.compareTo(zero)!=0){
				priceQty = baseQty.divide(priceUnitRate, priceUnitPrecision,priceUnitPrecisionType);
			}
		}
		
		// Map keys match the entry field names, so callers can copy each value straight into the
		// row.
		map.put("qty", qty);//销售数量
		map.put("unit", unit);//销售单位
		map.put("unitrate", unitRate);//单位换算率
		map.put("qtybizunit", qtyBizUnit);//辅计量单位数量
		map.put("bizunit", bizUnit);//辅计量单位
		map.put("bizunitrate", bizUnitRate);//辅资类换算率
		map.put("priceqty", priceQty);//计价数量
		map.put("priceunit", priceUnit);//计价单位
		map.put("priceunitrate", priceUnitRate);//计价单位换算率
		
		return map;
	}
}
