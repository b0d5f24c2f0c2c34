package kd.bos.form;

/**
 * An open page of a form.
 */
public interface IFormView {

	String getPageId();

	IPageCache getPageCache();
}
