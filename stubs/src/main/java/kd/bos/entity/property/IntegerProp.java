// Stand-in for the platform: an integer field.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Keeps the whole-number part through intValue, so non-null input that cannot be read becomes 0.
 */
public class IntegerProp extends DynamicProperty {
	public IntegerProp() {
		super(Integer.class);
	}

	@Override
	public Object convert(Object v) {
		BigDecimal n = num(v);
		return n == null ? (v == null ? null : 0) : n.intValue();
	}
}
