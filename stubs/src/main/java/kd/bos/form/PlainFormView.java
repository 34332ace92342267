// Stand-in for the platform: a plain form view holding its model, its control keys, the selected entry rows and the keys it refreshed.
package kd.bos.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.datamodel.IDataModel;

public class PlainFormView implements IFormView, IClientViewProxy {
	private final IDataModel model;
	private final Set<String> controlKeys;
	private final Map<String, int[]> selectedRows = new HashMap<>();
	private final List<String> refreshed = new ArrayList<>();

	public PlainFormView(IDataModel model, String... controlKeys) {
		this.model = model;
		this.controlKeys = new HashSet<>(Arrays.asList(controlKeys));
	}

	public IDataModel getModel() {
		return model;
	}

	public Object getControl(String key) {
		return controlKeys.contains(key) ? key : null;
	}

	public void updateView(String key) {
		refreshed.add(key);
	}

	public void updateView(String key, int rowIndex) {
		refreshed.add(key + "[" + rowIndex + "]");
	}

	/** Refreshed keys in call order: "key" for a field, "key[row]" for an entry cell. */
	public List<String> getRefreshed() {
		return refreshed;
	}

	public void setSelectedRows(String entryKey, int... rows) {
		selectedRows.put(entryKey, rows);
	}

	public EntryState getEntryState(String entryKey) {
		return new EntryState(selectedRows.getOrDefault(entryKey, new int[0]));
	}

	public <T> T getService(Class<T> serviceClass) {
		return serviceClass.isInstance(this) ? serviceClass.cast(this) : null;
	}
}
