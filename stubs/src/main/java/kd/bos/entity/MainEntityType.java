// Stand-in for the platform: a main entity (plain entity, bill or base data) with its entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {
	private String mainOrg;
	private boolean shared;

	/** The name of the main-org field, or null. */
	public String getMainOrg() {
		return mainOrg;
	}

	public void setMainOrg(String mainOrg) {
		this.mainOrg = mainOrg;
	}

	/** Shared base data: rows of the use orgs are kept in the table <alias>_U. */
	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	/** This entity and all its entries and sub-entries, by name. */
	public Map<String, EntityType> getAllEntities() {
		Map<String, EntityType> m = new LinkedHashMap<>();
		collect(this, m);
		return m;
	}

	private static void collect(EntityType t, Map<String, EntityType> m) {
		m.put(t.getName(), t);
		for (IDataEntityProperty p : t.getProperties())
			if (p instanceof EntryProp)
				collect(((EntryProp) p).getItemType(), m);
	}

	/** The fields of this entity and of all its entries, by name. */
	public Map<String, IDataEntityProperty> getAllFields() {
		Map<String, IDataEntityProperty> m = new LinkedHashMap<>();
		for (EntityType t : getAllEntities().values())
			for (Map.Entry<String, IDataEntityProperty> e : t.getFields().entrySet())
				m.putIfAbsent(e.getKey(), e.getValue());
		return m;
	}
}
