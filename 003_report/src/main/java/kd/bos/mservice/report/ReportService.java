package kd.bos.mservice.report;

/**
 * The report query service, reached by name.
 */
public interface ReportService {

	void doQuery(String pageId, String ctrlId);

	String doQueryByBatch(String pageId, String ctrId, int batchIndex);
}
