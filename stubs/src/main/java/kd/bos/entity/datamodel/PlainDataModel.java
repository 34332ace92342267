// Stand-in for the platform: a plain data model over a DynamicObject of a bill (header fields and rows of its entries).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;

public class PlainDataModel implements IDataModel {
	private final DynamicObject bill;

	public PlainDataModel(DynamicObject bill) {
		this.bill = bill;
	}

	public MainEntityType getDataEntityType() {
		return (MainEntityType) bill.getDataEntityType();
	}

	public Object getValue(String key) {
		return bill.get(key);
	}

	public Object getValue(String key, int rowIndex) {
		return row(key, rowIndex).get(key);
	}

	public void setValue(String key, Object value) {
		bill.set(key, value);
	}

	public void setValue(String key, Object value, int rowIndex) {
		row(key, rowIndex).set(key, value);
	}

	public int getEntryRowCount(String entryKey) {
		return bill.getDynamicObjectCollection(entryKey).size();
	}

	// No change events run in this stand-in, so there is nothing to hold back while initialising.
	public void beginInit() {
	}

	public void endInit() {
	}

	// A header field is its own "row"; an entry field lives in row rowIndex of the entry that holds it.
	private DynamicObject row(String key, int rowIndex) {
		if (bill.containsProperty(key))
			return bill;
		for (IDataEntityProperty p : getDataEntityType().getProperties())
			if (p instanceof EntryProp && ((EntryProp) p).getItemType().getProperties().containsKey(key))
				return bill.getDynamicObjectCollection(p.getName()).get(rowIndex);
		throw new IllegalArgumentException("No field '" + key + "' in " + getDataEntityType().getName());
	}
}
