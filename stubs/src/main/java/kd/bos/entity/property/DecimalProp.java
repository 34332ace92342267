// Stand-in for the platform: a decimal field.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Non-null input that num cannot read becomes zero, and null stays null.
 */
public class DecimalProp extends DynamicProperty {
	public DecimalProp() {
		super(BigDecimal.class);
	}

	@Override
	public Object convert(Object v) {
		BigDecimal n = num(v);
		return n == null ? (v == null ? null : BigDecimal.ZERO) : n;
	}
}
