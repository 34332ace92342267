// Stand-in for the platform: a base-data reference field (value is the referenced DynamicObject).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.Orm;

public class BasedataProp extends DynamicProperty {
	private String baseEntityId;

	public BasedataProp() {
		super(DynamicObject.class);
	}

	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	/** The referenced entity type. */
	public DynamicObjectType getComplexType() {
		return EntityMetadataCache.getDataEntityType(baseEntityId);
	}

	/** A primary key given instead of an object is replaced by the referenced object. */
	@Override
	public Object convert(Object v) {
		return v == null || v instanceof DynamicObject ? v : Orm.ref(baseEntityId, v);
	}

	public String getDisplayValue(Object value) {
		return display(value);
	}

	static String display(Object value) {
		if (!(value instanceof DynamicObject))
			return value == null ? "" : value.toString();
		DynamicObject o = (DynamicObject) value;
		for (String f : new String[] { "name", "number" })
			if (o.containsProperty(f) && o.getString(f) != null && !o.getString(f).isEmpty())
				return o.getString(f);
		return String.valueOf(o.getPkValue());
	}
}
