package kd.bos.schedule.api;

import java.util.Map;

/**
 * A job to run once: the task class, the user and org it runs as, and the parameters handed to
 * the task.
 */
public class JobInfo {

	private JobType jobType;
	private String name;
	private String taskClassname;
	private long runByUserId;
	private long runByOrgId;
	private String appId;
	private Map<String, Object> params;

	public JobType getJobType() {
		return jobType;
	}

	public void setJobType(JobType jobType) {
		this.jobType = jobType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTaskClassname() {
		return taskClassname;
	}

	public void setTaskClassname(String taskClassname) {
		this.taskClassname = taskClassname;
	}

	public long getRunByUserId() {
		return runByUserId;
	}

	public void setRunByUserId(long runByUserId) {
		this.runByUserId = runByUserId;
	}

	public long getRunByOrgId() {
		return runByOrgId;
	}

	public void setRunByOrgId(long runByOrgId) {
		this.runByOrgId = runByOrgId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
}
