package kd.bos.schedule.api;

/**
 * One run of a job, with its progress in percent (100 once it has ended).
 */
public class TaskInfo {

	private final String id;
	private volatile int progress;

	public TaskInfo(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
