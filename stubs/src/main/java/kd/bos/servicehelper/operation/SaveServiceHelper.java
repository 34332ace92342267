// Stand-in for the platform: saves objects (insert or update, with entry rows; new objects and rows get ids).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.Orm;

public class SaveServiceHelper {
	public static Object[] save(DynamicObject[] dataEntities) {
		Orm.save(dataEntities);
		return dataEntities;
	}

	public static Object[] save(IDataEntityType type, DynamicObject[] dataEntities) {
		return save(dataEntities);
	}
}
