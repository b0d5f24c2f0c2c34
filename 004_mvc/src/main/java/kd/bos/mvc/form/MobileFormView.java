/*
 * Mobile form view that swaps in a mobile controller and a MobFormViewPluginProxy, and registers
 * an extra context-menu plugin. Script-callable methods turn requests into client actions queued
 * on IClientViewProxy: menu visibility, location, time zone, app method calls and refresh results.
 * setLocation, setTimeZone and refreshData pass client data on as plugin events only when the
 * plugin proxy is a MobFormViewPluginProxy. showOperationResult maps an OperationResult to a
 * notification or confirm dialog.
 */
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.events.LocateEvent;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.MobLocation;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidataErrorCode;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.form.ClientMethod;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IMobileView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.RefreshResultType;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.TimeZoneLocationEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.MobFormViewPluginProxy;
import kd.bos.form.plugin.YzjContextMenuClickPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class MobileFormView extends FormView implements IMobileView {
	private static final String BOS_FORM_MVC = "bos-form-mvc";
	private static final String SPAN_TYPE_NAME = "formview";
	private static Log log = LogFactory.getLog(MobileFormView.class);

	@Override
	public void initialize(FormShowParameter formShowParameter) {
		super.initialize(formShowParameter);
	}

	@Override
	protected FormController createFormController() {
		return new MobileFormController(this);
	}

	@Override
	protected FormViewPluginProxy createPluginProxy() {
		return new MobFormViewPluginProxy();
	}

	@Override
	public void upload(List<Object> files) {
		// The cast relies on createPluginProxy returning a MobFormViewPluginProxy; any other proxy
		// type throws ClassCastException here.
		MobFormViewPluginProxy pluginProxy = (MobFormViewPluginProxy) getPluginProxy();
		pluginProxy.fireMobileUpload(new UploadEvent(this, files));
	}

	public long getCurrentCityId() {
		return MobLocationProvider.getCurrentCityId();
	}

	/**
	 * With no error infos, a success notification is shown when at least one pk id succeeded.
	 * Zero successes show the result message as an error notification.
	 */
	public void showOperationResult(OperationResult operationResult, String operateName) {
		List<IOperateInfo> errorInfos = operationResult.getAllErrorOrValidateInfo();
		int size = errorInfos.size();
		if (size > 0) {
			if (size == 1) {
				IOperateInfo errorInfo = errorInfos.get(0);
				if ((errorInfo instanceof OperateErrorInfo)) {
					// Levels other than Warning and Error go to an error notification. Warning and
					// Error are shown as a tip for 3000 ms.
					if ((((OperateErrorInfo) errorInfo).getLevel() != ErrorLevel.Warning)
							&& (((OperateErrorInfo) errorInfo).getLevel() != ErrorLevel.Error)) {
						showErrorNotification(errorInfo.getMessage());
					} else {
						showTipNotification(errorInfo.getMessage(), Integer.valueOf(3000));
					}
				} else {
					// A single info that is not an OperateErrorInfo becomes a tip with the default
					// duration.
					showTipNotification(errorInfo.getMessage());
				}
			} else {
				StringBuilder val = new StringBuilder();
				// Builds one numbered line per info, e.g. "1、first message" then "2、second
				// message".
				for (int i = 0; i < size; i++) {
					IOperateInfo errorInfo = errorInfos.get(i);
					val.append(i + 1).append(ResManager.loadKDString("、", "MobileBillView_1", "bos-form-mvc",
							new Object[0])).append(errorInfo.getMessage()).append(System.lineSeparator());
					// An attachment-timeout validation info cancels the summary. Its message alone
					// is shown in a confirm and the method returns, so with three infos where the
					// second times out, only the second message appears.
					if (((!(errorInfo instanceof ValidationErrorInfo))
							|| (!ValidataErrorCode.AttTimeout.getCode().equals(((ValidationErrorInfo) errorInfo).getErrorCode())))) {
						continue;
					}
					showConfirm(errorInfo.getMessage(), MessageBoxOptions.OK);
					return;
				}
				String title = ResManager.loadKDString("处理结果", "MobileBillView_0", "bos-form-mvc", new Object[0]);
				showConfirm(title, val.toString(), MessageBoxOptions.None);
			}
		} else if (operationResult.getSuccessPkIds().size() >= 1) {
			showSuccessNotification(operationResult.getMessage());
		} else {
			showErrorNotification(operationResult.getMessage());
		}
	}

	@Override
	protected void initiPluginProxy() {
		super.initiPluginProxy();
		this.addPlugin(new YzjContextMenuClickPlugin());
		log.info("注册云之家分享插件完毕-MobileFormView.initiPluginProxy()");
	}

	@KSMethod
	public void setMenuItemVisible(boolean value, String... itemKeys) {
		// Client payload is the visibility flag plus the raw array of menu item keys.
		Map<String, Object> visableMap = new HashMap();
		visableMap.put("visible", value);
		visableMap.put("keys", itemKeys);
		IClientViewProxy clientViewProxy = getService(IClientViewProxy.class);
		clientViewProxy.addAction("setMenuItemVisible", visableMap);
	}

	@KSMethod
	public void locate() {
		IClientViewProxy clientViewProxy = getService(IClientViewProxy.class);

		// Only queues the request; nothing comes back from this call.
		clientViewProxy.addAction("getLocation", new Object[0]);
	}

	@KSMethod
	public void timeZoneLocate() {
		IClientViewProxy clientViewProxy = getService(IClientViewProxy.class);
		clientViewProxy.addAction("getTimeZone", new HashMap());
	}

	public MobLocation getLocation() {
		// Same span pattern as the form rule raise methods: a close error is suppressed onto any
		// thrown error.
		EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "MobileFormView.getLocation");
		Throwable throwable = null;
		try {
			return MobLocationProvider.getMobLocation();
		} catch (Throwable e) {
			throwable = e;
			throw e;
		} finally {
			if (null != span) {
				if (null != throwable) {
					try {
						span.close();
					} catch (Throwable e) {
						throwable.addSuppressed(e);
					}
				} else {
					span.close();
				}
			}
		}
	}

	@Override
	public void setLocation(Map<String, String> location) {
		// Stores the location first so the event built next carries the value just set.
		MobLocationProvider.setLocation(location);
		if ((getPluginProxy() instanceof MobFormViewPluginProxy)) {
			LocateEvent locateEvent = new LocateEvent(this, MobLocationProvider.getMobLocation());
			((MobFormViewPluginProxy) getPluginProxy()).fireLocate(locateEvent);
		}
	}

	@Override
	public void setTimeZone(Map<String, String> map) {
		// A null map or a missing key passes an empty string to the event.
		String timeZoneNum = "";
		if ((map != null) && (map.containsKey("timezone"))) {
			timeZoneNum = map.get("timezone");
		}
		if ((getPluginProxy() instanceof MobFormViewPluginProxy)) {
			TimeZoneLocationEvent e = new TimeZoneLocationEvent(this, timeZoneNum);
			((MobFormViewPluginProxy) getPluginProxy()).fireTimeZoneLocate(e);
		}
	}

	@KSMethod
	public void callClientAppMethod(ClientMethod clientMethod, Object parameter) {
		IClientViewProxy clientViewProxy = getService(IClientViewProxy.class);
		String method = clientMethod.getValue();
		Map<String, Object> map = new HashMap();
		map.put("method", method);
		// The parameter key is omitted when there is no parameter.
		if (parameter != null) {
			map.put("parameter", parameter);
		}
		clientViewProxy.addAction("callAppMethod", map);
	}

	@Override
	public void refreshData() {
		// With any other proxy type, the refresh request is silently ignored.
		if ((getPluginProxy() instanceof MobFormViewPluginProxy)) {
			((MobFormViewPluginProxy) getPluginProxy()).fireRefreshData();
		}
	}

	public void setRefreshResult(String result, Integer duration, RefreshResultType type) {
		// A null duration defaults to 3000. type must be non-null because its value is read.
		Map<String, Object> param = new HashMap(10);
		Integer tempDuration = duration;
		if (duration == null) {
			tempDuration = 3000;
		}
		param.put("content", result);
		param.put("type", type.getValue());
		param.put("duration", tempDuration);
		getClientProxy().addAction("setRefreshResult", param);
	}
}
