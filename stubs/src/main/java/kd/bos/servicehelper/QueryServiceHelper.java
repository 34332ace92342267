// Stand-in for the platform: flat queries ("path alias" selectors; one row per entry row when entry fields
// take part), as a collection of plain rows or as an in-memory DataSet.
package kd.bos.servicehelper;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.Orm;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		Orm.Result r = Orm.query(EntityMetadataCache.getDataEntityType(entityName), selectFields, filters, null, -1);
		DynamicObjectType type = new DynamicObjectType(entityName);
		for (int i = 0; i < r.names.size(); i++)
			if (type.getProperty(r.names.get(i)) == null) {
				DynamicProperty p = new DynamicProperty(r.classes.get(i));
				p.setName(r.names.get(i));
				type.addProperty(p);
			}
		DynamicObjectCollection rows = new DynamicObjectCollection(type);
		for (Object[] values : r.rows) {
			DynamicObject o = new DynamicObject(type);
			for (int i = 0; i < values.length; i++)
				o.set(r.names.get(i), values[i]);
			rows.add(o);
		}
		return rows;
	}

	public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
		return queryDataSet(algoKey, entityName, selectFields, filters, orderBy, -1);
	}

	public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
		Orm.Result r = Orm.query(EntityMetadataCache.getDataEntityType(entityName), selectFields, filters, orderBy, top);
		return Algo.create(algoKey).createDataSet(r.rows.iterator(),
				new RowMeta(r.names.toArray(new String[0]), r.types.toArray(new DataType[0])));
	}
}
