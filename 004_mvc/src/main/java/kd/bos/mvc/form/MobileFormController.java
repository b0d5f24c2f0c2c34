package kd.bos.mvc.form;

/**
 * The controller of a mobile form view.
 */
public class MobileFormController extends FormController {

	public MobileFormController(FormView view) {
		super(view);
	}
}
