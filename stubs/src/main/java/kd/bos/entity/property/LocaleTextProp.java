// Stand-in for the platform: a multi-language text field (value is an OrmLocaleValue).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.OrmLocaleValue;

public class LocaleTextProp extends TextProp {
	public LocaleTextProp() {
		super(OrmLocaleValue.class);
	}

	@Override
	public Object convert(Object v) {
		return v == null || v instanceof OrmLocaleValue ? v : new OrmLocaleValue(v.toString());
	}
}
