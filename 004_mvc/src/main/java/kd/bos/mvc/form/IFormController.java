package kd.bos.mvc.form;

/**
 * Drives a view's data: loads it and answers its changes.
 */
public interface IFormController {

	void loadData();
}
