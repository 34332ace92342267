// Stand-in for the platform: a property of a dynamic object type; base of all field properties.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
	private String name;
	private OrmLocaleValue displayName = new OrmLocaleValue();
	private String alias;
	private Object defaultValue;
	private final Class<?> propertyType;

	public DynamicProperty(Class<?> propertyType) {
		this.propertyType = propertyType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public OrmLocaleValue getDisplayName() {
		return displayName;
	}

	public void setDisplayName(OrmLocaleValue displayName) {
		this.displayName = displayName;
	}

	/** The column name of the property. */
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Class<?> getPropertyType() {
		return propertyType;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	/** Converts a value to the property's type on set; plain properties keep it as it is. */
	public Object convert(Object value) {
		return value;
	}

	/** Number of a value (null or blank gives null); used by the numeric properties. */
	protected static BigDecimal num(Object v) {
		if (v instanceof DynamicObject)
			v = ((DynamicObject) v).getPkValue();
		if (v instanceof Boolean)
			return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
		if (v == null || v.toString().trim().isEmpty())
			return null;
		return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
	}

	@Override
	public String toString() {
		return name;
	}
}
