package kd.bos.export;

/**
 * A view whose data can be exported to Excel.
 */
public interface IExportExcelOperate {

	void exportExcel();
}
