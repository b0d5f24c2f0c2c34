package kd.bos.entity.report;

/**
 * Where a report plugin tells how far its query has come, in percent.
 */
public interface IProgressRecorder {

	void setProgress(int progress);
}
