/*
 * Holds the uploaded files the client sent, as untyped objects, for the upload handlers of mobile
 * form plugins.
 */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

/**
 * Files the client uploaded.
 */
public class UploadEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private final List<Object> urls;

	public UploadEvent(Object source, List<Object> urls) {
		super(source);
		this.urls = urls;
	}

	public List<Object> getUrls() {
		return urls;
	}
}
