package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.bill.events.LocateEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.TimeZoneLocationEvent;

/**
 * A plugin of a mobile form, with the mobile client's events.
 */
public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {

	public void upload(UploadEvent evt) {
	}

	public void locate(LocateEvent evt) {
	}

	public void timeZoneLocate(TimeZoneLocationEvent evt) {
	}

	public void refreshData(EventObject evt) {
	}
}
