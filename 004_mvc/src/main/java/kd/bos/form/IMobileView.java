package kd.bos.form;

import java.util.List;
import java.util.Map;

/**
 * What the mobile client tells an open mobile page.
 */
public interface IMobileView extends IFormView {

	void upload(List<Object> files);

	/** The location the client found, answering a getLocation action. */
	void setLocation(Map<String, String> location);

	/** The time zone the client found, answering a getTimeZone action. */
	void setTimeZone(Map<String, String> map);

	/** The user pulled the page down to refresh it. */
	void refreshData();
}
