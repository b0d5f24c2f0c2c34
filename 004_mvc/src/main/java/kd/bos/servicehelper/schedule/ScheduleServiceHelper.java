/*
 * Sends jobs to ExecutorService and looks up their tasks in its TaskDao; queryTask returns null
 * for an unknown id.
 */
package kd.bos.servicehelper.schedule;

import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.ExecutorService;

public class ScheduleServiceHelper {

	public static String dispatch(JobInfo job) {
		return ExecutorService.getInstance().execute(job);
	}

	public static TaskInfo queryTask(String taskId) {
		return ExecutorService.getInstance().getObjectFactory().getTaskDao().get(taskId);
	}
}
