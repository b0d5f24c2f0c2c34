package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

/**
 * The root control of a form, holding its controls.
 */
public class FormRoot extends Control {

	private final List<Control> items = new ArrayList<>();

	public List<Control> getItems() {
		return items;
	}
}
