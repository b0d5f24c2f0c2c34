package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * The client asks a progress bar for its progress; a listener sets it.
 */
public class ProgressEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private int progress;

	public ProgressEvent(Object source) {
		super(source);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
