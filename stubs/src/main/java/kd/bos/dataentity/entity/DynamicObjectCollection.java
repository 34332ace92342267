// Stand-in for the platform: the rows of an entry (or the items of a multi-base-data field).
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	private static final long serialVersionUID = 1L;
	private final DynamicObjectType type;

	public DynamicObjectCollection(DynamicObjectType type) {
		this.type = type;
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
