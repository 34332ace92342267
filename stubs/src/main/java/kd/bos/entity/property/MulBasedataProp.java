// Stand-in for the platform: a multi-select base-data field (value is a collection of the referenced objects).
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Joins the name of each referenced object with commas, falling back to its number and then its
 * key; anything other than a collection gives "".
 */
public class MulBasedataProp extends DynamicProperty {
	private String baseEntityId;

	public MulBasedataProp() {
		super(DynamicObjectCollection.class);
	}

	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	public String getDisplayValue(Object value) {
		List<String> names = new ArrayList<>();
		if (value instanceof DynamicObjectCollection)
			for (DynamicObject o : (DynamicObjectCollection) value)
				names.add(BasedataProp.display(o));
		return String.join(",", names);
	}
}
