package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;

/**
 * The editor of a field of the form's entity, known by the field's name.
 */
public class FieldEdit extends Control {

	public IDataEntityProperty getProperty() {
		return getView().getModel().getDataEntityType().getProperty(getKey());
	}

	/** Shows or hides the field in the client under the given policy. */
	public void setVisible(String policy, Boolean value) {
		getView().getService(IClientViewProxy.class).invokeControlMethod(getKey(), "setVisible", policy, value);
	}
}
