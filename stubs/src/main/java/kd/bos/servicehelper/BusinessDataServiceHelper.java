// Stand-in for the platform: loads whole entity objects (the select lists are not needed: objects load whole,
// references with their referenced objects; "FromCache" loads fresh data as well).
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.Orm;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
		return Orm.load(EntityMetadataCache.getDataEntityType(entityName), filters, orderBy, -1).toArray(new DynamicObject[0]);
	}

	/** The object with this primary key, or null. */
	public static DynamicObject loadSingle(Object pk, String entityName) {
		return Orm.loadById(EntityMetadataCache.getDataEntityType(entityName), pk);
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
		return loadSingle(pk, entityName);
	}

	/** The first matching object, or null. */
	public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
		List<DynamicObject> l = Orm.load(EntityMetadataCache.getDataEntityType(entityName), filters, null, 1);
		return l.isEmpty() ? null : l.get(0);
	}

	public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
		return loadSingleFromCache(entityName, filters);
	}

	/** The matching objects by primary key, in order. */
	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
		Map<Object, DynamicObject> m = new LinkedHashMap<>();
		for (DynamicObject o : load(entityName, selectProperties, filters, orderBy))
			m.put(o.getPkValue(), o);
		return m;
	}

	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
		return loadFromCache(entityName, selectProperties, filters, null);
	}

	public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
		return loadFromCache(entityName, null, filters, null);
	}
}
