/*
 * Holds the time zone string the mobile client reported, handed to the timeZoneLocate handler of
 * each mobile form plugin.
 */
package kd.bos.form.events;

import java.util.EventObject;

/**
 * The time zone the mobile client reported.
 */
public class TimeZoneLocationEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private final String timeZone;

	public TimeZoneLocationEvent(Object source, String timeZone) {
		super(source);
		this.timeZone = timeZone;
	}

	public String getTimeZone() {
		return timeZone;
	}
}
