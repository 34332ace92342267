// Stand-in for the platform: a property of a data entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.OrmLocaleValue;

public interface IDataEntityProperty {
	String getName();

	OrmLocaleValue getDisplayName();

	String getAlias();

	Class<?> getPropertyType();
}
