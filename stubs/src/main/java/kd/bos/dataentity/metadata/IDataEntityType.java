// Stand-in for the platform: a data entity type (name and properties).
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {
	String getName();

	DataEntityPropertyCollection getProperties();
}
