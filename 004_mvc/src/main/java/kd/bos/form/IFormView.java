package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.container.FormRoot;

/**
 * An open page of a form.
 */
public interface IFormView {

	String getPageId();

	IPageCache getPageCache();

	FormShowParameter getFormShowParameter();

	IDataModel getModel();

	<T> T getService(Class<T> type);

	FormRoot getRootControl();

	void setVisible(Boolean value, String... keys);

	/** Locks or unlocks the fields, of one entry row when row is not -1. */
	void setEnable(Boolean value, int row, String... keys);
}
