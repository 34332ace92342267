// Stand-in for the platform: a check-box field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Converts numbers as true when non-zero, and text as true only for "1" or "true" in any case.
 */
public class BooleanProp extends DynamicProperty {
	public BooleanProp() {
		super(Boolean.class);
	}

	@Override
	public Object convert(Object v) {
		if (v == null || v instanceof Boolean)
			return v;
		if (v instanceof Number)
			return ((Number) v).intValue() != 0;
		return "1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim());
	}
}
