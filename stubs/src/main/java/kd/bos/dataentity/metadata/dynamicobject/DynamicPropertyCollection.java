// Stand-in for the platform: the properties of a dynamic object type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicPropertyCollection extends DataEntityPropertyCollection {
	private static final long serialVersionUID = 1L;
}
