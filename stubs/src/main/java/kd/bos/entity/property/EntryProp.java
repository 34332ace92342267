// Stand-in for the platform: an entry (or sub-entry) of an entity; its value is the collection of rows.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;

public class EntryProp extends DynamicProperty implements ICollectionProperty {
	private final EntityType itemType;

	public EntryProp(EntityType itemType) {
		super(DynamicObjectCollection.class);
		this.itemType = itemType;
		setName(itemType.getName());
		setDisplayName(itemType.getDisplayName());
	}

	public EntityType getItemType() {
		return itemType;
	}

	public DynamicObjectType getDynamicCollectionItemPropertyType() {
		return itemType;
	}
}
