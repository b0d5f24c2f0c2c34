package kd.bos.mvc.list;

import kd.bos.mvc.form.FormView;

/**
 * The view of a list opened on a mobile.
 */
public class MobileListView extends FormView {
}
