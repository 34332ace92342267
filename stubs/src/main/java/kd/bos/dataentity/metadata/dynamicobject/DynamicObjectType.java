// Stand-in for the platform: the type of a DynamicObject (properties, primary key, display name).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.clr.DataEntityType;

public class DynamicObjectType extends DataEntityType {
	private OrmLocaleValue displayName = new OrmLocaleValue();
	private DynamicProperty primaryKey;

	public DynamicObjectType() {
		super(new DynamicPropertyCollection());
	}

	public DynamicObjectType(String name) {
		this();
		this.name = name;
	}

	@Override
	public DynamicPropertyCollection getProperties() {
		return (DynamicPropertyCollection) properties;
	}

	public DynamicProperty getProperty(String name) {
		return (DynamicProperty) properties.get(name);
	}

	public void addProperty(DynamicProperty p) {
		properties.add(p);
	}

	public DynamicProperty getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(DynamicProperty primaryKey) {
		this.primaryKey = primaryKey;
	}

	public OrmLocaleValue getDisplayName() {
		return displayName;
	}

	public void setDisplayName(OrmLocaleValue displayName) {
		this.displayName = displayName;
	}
}
