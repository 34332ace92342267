// Stand-in for the platform: the rows of an entry (or the items of a multi-base-data field).
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	private static final long serialVersionUID = 1L;
	private final DynamicObjectType type;
	private final DynamicObject parent;

	public DynamicObjectCollection(DynamicObjectType type, DynamicObject parent) {
		this.type = type;
		this.parent = parent;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	public DynamicObject getParent() {
		return parent;
	}

	/** Adds a new row (seq = row number) and returns it. */
	public DynamicObject addNew() {
		DynamicObject row = new DynamicObject(type);
		if (type.getProperty("seq") != null)
			row.set("seq", size() + 1);
		add(row);
		return row;
	}
}
