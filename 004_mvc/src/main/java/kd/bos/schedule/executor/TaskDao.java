package kd.bos.schedule.executor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.schedule.api.TaskInfo;

/**
 * The tasks of this process by id.
 */
public class TaskDao {

	private final Map<String, TaskInfo> tasks = new ConcurrentHashMap<>();

	TaskInfo create() {
		TaskInfo task = new TaskInfo(UUID.randomUUID().toString());
		tasks.put(task.getId(), task);
		return task;
	}

	public TaskInfo get(String taskId) {
		return tasks.get(taskId);
	}

	public void updateProgress(String taskId, int progress, String desc, Map<String, Object> data) {
		TaskInfo task = tasks.get(taskId);
		String own = ExecutorService.running.get();
		// An ended task (100) keeps its progress, and a task sets no other task's: a report query
		// superseded on its page finds the page's newer task there.
		if (task != null && task.getProgress() < 100 && (own == null || own.equals(taskId))) {
			task.setProgress(progress);
		}
	}
}
