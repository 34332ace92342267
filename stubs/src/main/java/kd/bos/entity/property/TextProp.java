// Stand-in for the platform: a text field.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Stores a referenced object as the text of its key, and a locale value as its locale text.
 */
public class TextProp extends DynamicProperty {
	public TextProp() {
		super(String.class);
	}

	protected TextProp(Class<?> type) {
		super(type);
	}

	@Override
	public Object convert(Object v) {
		if (v instanceof DynamicObject)
			v = ((DynamicObject) v).getPkValue();
		return v == null || v instanceof String ? v
				: v instanceof OrmLocaleValue ? ((OrmLocaleValue) v).getLocaleValue() : v.toString();
	}
}
