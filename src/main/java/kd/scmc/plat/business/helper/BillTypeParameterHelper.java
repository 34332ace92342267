/*
 * Reads bill-type parameters through SystemParamServiceHelper. The parameter form id comes from
 * the bill entity's getBillTypePara metadata, so only forms whose main entity is a BillEntity
 * yield parameters; other forms give null. getBillTypeParameterValue adds a check that the
 * property exists on the parameter's entity type and is non-empty before returning it.
 */
package kd.scmc.plat.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.scmc.plat.common.util.CommonUtils;

/**
 * 单据参数获取Helper
 *
 */
@Deprecated
public class BillTypeParameterHelper {
	 
	/**
	 * 获取单据类型参数
	 * @param formId 单据标识
	 * @param billTypeId 单据类型ID
	 * @return 单据类型参数，非单据实体时为null
	 */
	public static DynamicObject getBillTypeParameter(String formId, long billTypeId) {
		MainEntity entity = MetaDataHelper.getMainEntity(formId);
		// A null entity also fails instanceof, so an unknown form id returns null rather than
		// throwing here.
		if(entity instanceof BillEntity) {
			String paramFormId = ((BillEntity)entity).getBillTypePara();
			return (DynamicObject)SystemParamServiceHelper.getBillTypeParameter(formId,paramFormId, billTypeId);
		}
		return null;
	}
	
	/**
	 * 获取单据类型参数
	 * @param formId 单据标识，bos_xxx
	 * @param paramFormId 参数类型标识xxx_enterprise_para
	 * @param billTypeId 单据类型ID
	 * @return 单据类型参数
	 */
	public static DynamicObject getBillTypeParameter(String formId,String paramFormId, long billTypeId) {
		// No metadata check is made; the caller must supply the matching parameter form id.
		return (DynamicObject)SystemParamServiceHelper.getBillTypeParameter(formId,paramFormId, billTypeId);
	}
	
	/**
	 * 获取单据类型参数的单个值
	 * @param formId 实体标识
	 * @param billTypeId 单据类型ID
	 * @param propertyName 参数属性
	 * @return 参数值，不存在或为空时为null
	 */
	public static Object getBillTypeParameterValue(String formId, long billTypeId, String propertyName) {
		MainEntity entity = MetaDataHelper.getMainEntity(formId);
		if(!(entity instanceof BillEntity)) return null;
		
		String paramFormId = ((BillEntity)entity).getBillTypePara();
		
		DynamicObject billTypeParam = BillTypeParameterHelper.getBillTypeParameter(formId,paramFormId, billTypeId);
		if(CommonUtils.isNull(billTypeParam)) return null;
		//判断参数中是否存在该属性字段，且是否为空
		if(MetaDataHelper.isExistField(billTypeParam.getDataEntityType(), propertyName) 
				&& !CommonUtils.isNull(billTypeParam.get(propertyName))){
			return billTypeParam.get(propertyName);
		}
		
		return null;
	}

}
