/*
 * Exports the report list to Excel within the current request and sends the result to the client.
 * export asks the list for the export content and stops if that content is blank. When the view
 * has a form operation, the text after "id=" is recorded in a distributed cache together with the
 * entity number, app id and permission item id. The content is then downloaded and a success
 * notification is shown.
 */
package kd.bos.mvc.report.export;

import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.report.ReportList;

/**
 * 普通导出excel
 *
 */
public class CommonExcelExport extends AbstractReportExport {
    @Override
    public void export() {
        ReportList list = view.getReportList();
        String content = list.exportExcel();
        // Blank content means no download, no cache entry and no notification.
        if (StringUtils.isNotBlank(content)) {
            if (view.getFormOperate() != null) {
                DistributeSessionlessCache distributeCache = CacheFactory.getCommonCacheFactory()
                        .getDistributeSessionlessCache(null, new DistributeCacheHAPolicy(true, true));
                // For example, content ending in "id=abc" splits into two parts, and "abc" becomes
                // the key suffix. Content without "id=" gives one part, so no cache entry is
                // written.
                String[] tempFile = content.split("id=");
                if (tempFile.length > 1) {
                    Map<String, Object> refEntitiyMap = new HashMap<>(2);
                    String tempFileId = tempFile[1];
                    refEntitiyMap.put("entityNum", view.getEntityId());
                    refEntitiyMap.put("appId", view.getFormShowParameter().getServiceAppId());
                    refEntitiyMap.put("permissionItemId", view.getFormOperate().getPermissionItemId());
                    // The value is the map serialized to JSON, stored under
                    // "ReportTempFileCheckId:" plus the id.
                    distributeCache.put("ReportTempFileCheckId:" + tempFileId,
                            SerializationUtils.toJsonString(refEntitiyMap), 7200);
                }
            }
            view.download(content);
            view.showSuccessNotification(ResManager.loadKDString("引出成功。", "CommonExcelExport_0", "bos-form-mvc"));
        }
    }
}
