/*
 * Maps export type names to export implementations, which are built once in a static initializer.
 */
package kd.bos.mvc.report.export;

import java.util.HashMap;
import java.util.Map;

/**
 * 工厂类-导出报表
 *
 */
public class ReportExportFactory {
    private ReportExportFactory() {
		throw new IllegalStateException("ReportExportFactory Utility class");
	}

    private static Map<String, IReportExport> map = new HashMap<>();

    static {
        map.put("largeData", new LargeDataExcelExport());
        map.put("commonExcel", new CommonExcelExport());
    }

    /**
     * 获取导出报表实现
     *
     * @param exportType 导出类型
     * @return {@link IReportExport}
     */
    public static IReportExport getReportExport(String exportType) {
        // Only "largeData" and "commonExcel" are registered; any other type, or null, returns
        // null. Each name always gives the same shared instance.
        return map.get(exportType);
    }
}
