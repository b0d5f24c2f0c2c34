package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * A plugin of a form, named in its metadata; the view's plugin proxy hands it the view's events.
 */
public abstract class AbstractFormPlugin {

	private IFormView view;

	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}

	public void initialize() {
	}

	public void afterCreateNewData(EventObject e) {
	}

	public void itemClick(ItemClickEvent evt) {
	}

	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
	}

	public void afterDoOperation(AfterDoOperationEventArgs args) {
	}
}
