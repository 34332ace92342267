// Stand-in for the platform: binds serialised objects to the data entity types it is given.
package kd.bos.dataentity.serialization;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder {
	private final List<IDataEntityType> types;

	// The flag is not used by this stand-in.
	public ListDcxmlBinder(boolean flag, List<IDataEntityType> types) {
		this.types = types;
	}

	List<IDataEntityType> getTypes() {
		return types;
	}
}
