// Stand-in for the platform: a long integer field.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class LongProp extends DynamicProperty {
	public LongProp() {
		super(Long.class);
	}

	@Override
	public Object convert(Object v) {
		BigDecimal n = num(v);
		return n == null ? (v == null ? null : 0L) : n.longValue();
	}
}
