// Stand-in for the platform: a property holding a collection of rows (an entry).
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
	IDataEntityType getItemType();
}
