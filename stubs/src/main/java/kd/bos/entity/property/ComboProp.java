// Stand-in for the platform: a combo (drop-down) field with its items.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {
	private List<ValueMapItem> comboItems = new ArrayList<>();

	public ComboProp() {
		super(String.class);
	}

	public List<ValueMapItem> getComboItems() {
		return comboItems;
	}

	@Override
	public Object convert(Object v) {
		return v == null ? null : v.toString();
	}
}
