// Stand-in for the platform: deletes the objects matching the filters; returns how many.
package kd.bos.servicehelper.operation;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.Orm;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
	public static int delete(String entityName, QFilter[] filters) {
		return Orm.delete(EntityMetadataCache.getDataEntityType(entityName), filters);
	}
}
