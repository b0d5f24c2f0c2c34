package kd.bos.mvc.export;

/**
 * Told how far an export has come: the percent of the given number of rows written.
 */
@FunctionalInterface
public interface ExportProgress {

	void feedbackProgress(int totalRecords, int percent);
}
