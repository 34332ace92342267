// Stand-in for the platform: a data object holding its values by property; the getters convert.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

public class DynamicObject {
	private final DynamicObjectType type;
	private final Map<String, Object> values = new HashMap<>();

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
		for (Object o : type.getProperties()) {
			DynamicProperty p = (DynamicProperty) o;
			Object v = p.getDefaultValue();
			// A multi-base-data field gets a collection with no item type in this stub, so addNew
			// on it fails; the platform gives such a collection a typed item row.
			if (p instanceof EntryProp)
				v = new DynamicObjectCollection(((EntryProp) p).getDynamicCollectionItemPropertyType());
			else if (p instanceof MulBasedataProp)
				v = new DynamicObjectCollection(null);
			values.put(p.getName(), v instanceof OrmLocaleValue ? new OrmLocaleValue(v.toString()) : v);
		}
	}

	public DynamicObjectType getDataEntityType() {
		return type;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	private DynamicProperty prop(String name) {
		DynamicProperty p = type.getProperty(name);
		if (p == null)
			throw new IllegalArgumentException("No property '" + name + "' in " + type.getName());
		return p;
	}

	public Object get(String name) {
		return values.get(prop(name).getName());
	}

	public void set(String name, Object value) {
		DynamicProperty p = prop(name);
		values.put(name, p.convert(value));
	}

	public boolean containsProperty(String name) {
		return type.getProperty(name) != null;
	}

	public Object getPkValue() {
		DynamicProperty pk = type.getPrimaryKey();
		return pk == null ? null : values.get(pk.getName());
	}

	public String getString(String name) {
		Object v = get(name);
		if (v == null)
			return null;
		if (v instanceof DynamicObject)
			v = ((DynamicObject) v).getPkValue();
		if (v instanceof BigDecimal)
			return ((BigDecimal) v).toPlainString();
		return v instanceof OrmLocaleValue ? ((OrmLocaleValue) v).getLocaleValue() : String.valueOf(v);
	}

	private BigDecimal number(String name) {
		Object v = get(name);
		if (v instanceof DynamicObject)
			v = ((DynamicObject) v).getPkValue();
		if (v == null || v.toString().trim().isEmpty())
			return BigDecimal.ZERO;
		if (v instanceof Boolean)
			return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
		return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
	}

	public int getInt(String name) {
		return number(name).intValue();
	}

	public long getLong(String name) {
		return number(name).longValue();
	}

	public BigDecimal getBigDecimal(String name) {
		return number(name);
	}

	public boolean getBoolean(String name) {
		Object v = get(name);
		if (v instanceof Boolean)
			return (Boolean) v;
		if (v instanceof Number)
			return ((Number) v).intValue() != 0;
		return v != null && ("1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim()));
	}

	public Date getDate(String name) {
		return (Date) get(name);
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) get(name);
	}

	@Override
	public String toString() {
		return type.getName() + "[" + getPkValue() + "]";
	}
}
