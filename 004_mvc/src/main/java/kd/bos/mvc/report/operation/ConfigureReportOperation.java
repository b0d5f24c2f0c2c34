/*
 * Applies a user's saved column show/hide choices to a report list, then packs the columns, form
 * id and list key into an operation option. The setting is read for the current user and decoded
 * from Base64 into a map from field key to hide flag.
 */
package kd.bos.mvc.report.operation;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * 报表列配置操作：读取用户保存的列隐藏设置并应用到报表列上。
 */
public class ConfigureReportOperation  extends ReportOpertion{
	
	  @Override
	  public OperateOption invokeOperation(String operationKey) {
		    ReportList reportList = this.view.getReportList();
		    if (reportList == null) {
		      // With no report list, callers get null instead of an option.
		      return null;
		    }
		    OperateOption option = OperateOption.create();

		    long uid = RequestContext.get().getCurrUserId();
		    String userCustomNodeStr = "reportcolumnsmap";
		    // Example: entity "rpt" and list "list1" give the key "rpt_list1_reportcolumnsmap".
		    String setting = this.view.getEntityId() + "_" + reportList.getKey() + "_" + userCustomNodeStr;
		    String settingVal = UserConfigServiceHelper.getSetting(uid, setting);

		    List<AbstractReportColumn> columns = reportList.getColumns();
		    if (settingVal != null) {
		      Map<String,Boolean> reportcolumns = (Map<String,Boolean>)SerializationUtils.deSerializeFromBase64(settingVal);
		      for (AbstractReportColumn column : columns) {
		    	// Only ReportColumn entries are changed; other column types pass through
		    	// unchanged.
		    	if (column instanceof ReportColumn) {
		          ReportColumn rc = (ReportColumn)column;
			      // Fields absent from the saved map keep their current hide state.
			      if (reportcolumns.get(rc.getFieldKey())!=null) {
			        rc.setHide(reportcolumns.get(rc.getFieldKey()).booleanValue());
		    	  }
				}
		      }
		    }
		    // Columns are sent even when no setting exists, so their default state is returned.
		    option.setVariableValue("reportcolumns", SerializationUtils.serializeToBase64(columns));
		    option.setVariableValue("entityId", this.view.getEntityId());
		    option.setVariableValue("controlKey", reportList.getKey());
		    return option;
		  }

		}
