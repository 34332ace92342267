// Stand-in for the platform: a time field (value is a java.util.Date).
package kd.bos.entity.property;

import java.util.Date;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TimeProp extends DynamicProperty {
	public TimeProp() {
		super(Date.class);
	}

	@Override
	public Object convert(Object v) {
		return v != null && v.getClass() != Date.class ? new Date(((Date) v).getTime()) : v;
	}
}
