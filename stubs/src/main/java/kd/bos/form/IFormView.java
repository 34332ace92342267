// Stand-in for the platform: a form view (its data model, controls, refresh and services).
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
	IDataModel getModel();

	/** The control of this key, null when the form has none. */
	Object getControl(String key);

	void updateView(String key);

	void updateView(String key, int rowIndex);

	<T> T getService(Class<T> serviceClass);
}
