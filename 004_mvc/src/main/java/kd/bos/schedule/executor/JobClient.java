/*
 * Hands a job to the process's ExecutorService and returns the started task's id.
 */
package kd.bos.schedule.executor;

import kd.bos.schedule.api.JobInfo;

public class JobClient {

	public static String dispatch(JobInfo job) {
		return ExecutorService.getInstance().execute(job);
	}
}
