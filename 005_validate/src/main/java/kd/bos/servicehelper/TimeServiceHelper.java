/*
 * Returns the current time from the local clock as a Date.
 */
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {

	public static Date now() {
		return new Date();
	}
}
