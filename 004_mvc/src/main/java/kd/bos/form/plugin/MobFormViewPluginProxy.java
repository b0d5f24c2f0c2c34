package kd.bos.form.plugin;

import java.util.EventObject;
import java.util.function.Consumer;

import kd.bos.bill.events.LocateEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.TimeZoneLocationEvent;

/**
 * The plugin proxy of a mobile view: the mobile events go to the plugins that are mobile ones.
 */
public class MobFormViewPluginProxy extends FormViewPluginProxy {

	private void fire(Consumer<AbstractMobFormPlugin> event) {
		for (AbstractFormPlugin plugin : getPlugIns()) {
			if (plugin instanceof AbstractMobFormPlugin) {
				event.accept((AbstractMobFormPlugin) plugin);
			}
		}
	}

	public void fireMobileUpload(UploadEvent evt) {
		fire(p -> p.upload(evt));
	}

	public void fireLocate(LocateEvent evt) {
		fire(p -> p.locate(evt));
	}

	public void fireTimeZoneLocate(TimeZoneLocationEvent evt) {
		fire(p -> p.timeZoneLocate(evt));
	}

	public void fireRefreshData() {
		fire(p -> p.refreshData(new EventObject(p.getView())));
	}
}
