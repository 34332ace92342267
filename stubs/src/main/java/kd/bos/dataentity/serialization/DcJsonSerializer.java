// Stand-in for the platform: turns a JSON map into an object of the binder's (first) type, on Jackson.
package kd.bos.dataentity.serialization;

import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityType;

public class DcJsonSerializer {
	private final ListDcxmlBinder binder;

	public DcJsonSerializer(ListDcxmlBinder binder) {
		this.binder = binder;
	}

	/** A new object of the binder's type filled from the map (the second argument, an object to fill, is not used). */
	public Object deserializeFromMap(Map<String, Object> map, Object target) {
		Class<?> type = ((DataEntityType) binder.getTypes().get(0)).getObjectType();
		return SerializationUtils.MAPPER.convertValue(map, type);
	}
}
