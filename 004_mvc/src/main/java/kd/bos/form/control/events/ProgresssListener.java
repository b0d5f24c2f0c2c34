/*
 * Answers a progress bar's request by setting the progress on the event.
 */
package kd.bos.form.control.events;

public interface ProgresssListener {

	void onProgress(ProgressEvent evt);
}
