// Stand-in for the platform: one item of a combo field (value and name).
package kd.bos.entity;

import kd.bos.dataentity.entity.OrmLocaleValue;

public class ValueMapItem {
	private final String value;
	private final OrmLocaleValue name;

	public ValueMapItem(String value, OrmLocaleValue name) {
		this.value = value;
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public OrmLocaleValue getName() {
		return name;
	}
}
