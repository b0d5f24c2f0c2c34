/*
 * Keeps a view's plugins in a list and fires each view event by calling the matching hook on every
 * plugin, one after another, in registration order. Each plugin receives the same event object, so
 * a change one plugin makes to it, such as setting cancel, is seen by the plugins after it.
 */
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * Hands a view's events to its plugins, in the order they were registered.
 */
public class FormViewPluginProxy {

	private final List<AbstractFormPlugin> plugIns = new ArrayList<>();

	public void registerPlugin(AbstractFormPlugin plugin) {
		plugIns.add(plugin);
	}

	public List<AbstractFormPlugin> getPlugIns() {
		return plugIns;
	}

	public void fireInitialize() {
		plugIns.forEach(AbstractFormPlugin::initialize);
	}

	public void fireAfterCreateNewData(EventObject e) {
		plugIns.forEach(p -> p.afterCreateNewData(e));
	}

	public void fireItemClick(ItemClickEvent evt) {
		plugIns.forEach(p -> p.itemClick(evt));
	}

	/**
	 * Every plugin is still called after one sets cancel; nothing here stops the loop early.
	 */
	public void fireBeforeDoOperation(BeforeDoOperationEventArgs args) {
		plugIns.forEach(p -> p.beforeDoOperation(args));
	}

	public void fireAfterDoOperation(AfterDoOperationEventArgs args) {
		plugIns.forEach(p -> p.afterDoOperation(args));
	}
}
