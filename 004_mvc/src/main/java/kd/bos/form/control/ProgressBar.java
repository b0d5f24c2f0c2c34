package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

/**
 * A progress bar: once started, the client asks it for the progress until it is stopped; its
 * listeners tell the progress.
 */
public class ProgressBar extends Control {

	private final List<ProgresssListener> listeners = new ArrayList<>();

	public void addProgressListener(ProgresssListener listener) {
		listeners.add(listener);
	}

	public void start() {
		getView().getService(IClientViewProxy.class).invokeControlMethod(getKey(), "start");
	}

	public void stop() {
		getView().getService(IClientViewProxy.class).invokeControlMethod(getKey(), "stop");
	}

	/** The client asks for the progress. */
	public void onProgress() {
		ProgressEvent evt = new ProgressEvent(this);
		listeners.forEach(l -> l.onProgress(evt));
		getView().getService(IClientViewProxy.class).setFieldProperty(getKey(), "percent", evt.getProgress());
	}
}
