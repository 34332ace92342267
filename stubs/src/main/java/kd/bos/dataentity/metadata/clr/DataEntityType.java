// Stand-in for the platform: a data entity type; getDataEntityType(Class) describes a plain Java class (name and class).
package kd.bos.dataentity.metadata.clr;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityType implements IDataEntityType {
	private static final Map<Class<?>, DataEntityType> BY_CLASS = new ConcurrentHashMap<>();
	protected String name;
	protected Class<?> objectType;
	protected DataEntityPropertyCollection properties;

	public DataEntityType() {
		this(new DataEntityPropertyCollection());
	}

	protected DataEntityType(DataEntityPropertyCollection properties) {
		this.properties = properties;
	}

	/**
	 * The type made here keeps an empty property list, while the platform builds properties from
	 * the class's annotated members.
	 */
	public static DataEntityType getDataEntityType(Class<?> type) {
		return BY_CLASS.computeIfAbsent(type, c -> {
			DataEntityType t = new DataEntityType();
			t.name = c.getSimpleName();
			t.objectType = c;
			return t;
		});
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Class<?> getObjectType() {
		return objectType;
	}

	public DataEntityPropertyCollection getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		return name;
	}
}
