package kd.bos.mvc.bill;

import kd.bos.mvc.form.FormView;

/**
 * The view of a bill opened on a mobile.
 */
public class MobileBillView extends FormView {
}
