/*
 * The kinds of job a JobInfo can name; REALTIME is the only one.
 */
package kd.bos.schedule.api;

public enum JobType {
	REALTIME
}
