// Stand-in for the platform: the data model of a form (values of the header and of entry rows).
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

public interface IDataModel {
	MainEntityType getDataEntityType();

	Object getValue(String key);

	/** Value of a field in row rowIndex of the entry that holds the field. */
	Object getValue(String key, int rowIndex);

	void setValue(String key, Object value);

	void setValue(String key, Object value, int rowIndex);

	int getEntryRowCount(String entryKey);

	void beginInit();

	void endInit();
}
