/*
 * Event carrying the location a mobile client reported, fixed at construction and not checked for
 * null.
 */
package kd.bos.bill.events;

import java.util.EventObject;

import kd.bos.entity.MobLocation;

/**
 * The location the mobile client reported.
 */
public class LocateEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private final MobLocation location;

	public LocateEvent(Object source, MobLocation location) {
		super(source);
		this.location = location;
	}

	public MobLocation getLocation() {
		return location;
	}
}
