// Stand-in for the platform: an entity (main entity, entry or sub-entry) with its table alias and fields.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class EntityType extends DynamicObjectType {
	private String alias;
	private EntityType parent;

	/** The table name. */
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** The entity holding this entry (null for a main entity). */
	public EntityType getParent() {
		return parent;
	}

	public void setParent(EntityType parent) {
		this.parent = parent;
	}

	/** The fields of this entity itself (no primary key, seq or entries). */
	public Map<String, IDataEntityProperty> getFields() {
		Map<String, IDataEntityProperty> m = new LinkedHashMap<>();
		for (IDataEntityProperty p : getProperties())
			if (p != getPrimaryKey() && !(p instanceof EntryProp) && !(this instanceof EntryType && "seq".equals(p.getName())))
				m.put(p.getName(), p);
		return m;
	}

	/** A property of this entity, else a field of one of its entries (searched in depth). */
	public IDataEntityProperty findProperty(String name) {
		IDataEntityProperty p = getProperties().get(name);
		if (p != null)
			return p;
		for (IDataEntityProperty e : getProperties())
			if (e instanceof EntryProp && (p = ((EntryProp) e).getItemType().findProperty(name)) != null)
				return p;
		return null;
	}
}
