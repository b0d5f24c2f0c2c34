/*
 * Tests MobileFormView by building a fresh view on the form test_mobform before each test and
 * driving its client-facing calls. Results are checked in two places: LocatePlugin writes what
 * each event carried into the page cache, and lastAction reads the newest action the client proxy
 * queued. Because lastAction only sees the newest action, each assertion has to follow the call
 * that produced it. show turns a mix of Longs, ErrorLevels and Strings into one OperationResult,
 * passes it to showOperationResult and returns the resulting action.
 */
package kd.bos.mvc.form;

import static kd.bos.mvc.form.FormViewTest.param;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.events.LocateEvent;
import kd.bos.context.RequestContext;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidataErrorCode;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.form.ClientMethod;
import kd.bos.form.FormShowParameter;
import kd.bos.form.RefreshResultType;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.TimeZoneLocationEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.form.plugin.YzjContextMenuClickPlugin;

class MobileFormViewTest {

	/**
	 * Copies each received event's data into the page cache, where clientEventsReachPlugin reads
	 * it back, so the keys here must match the keys asserted there.
	 */
	public static class LocatePlugin extends AbstractMobFormPlugin {
		@Override
		public void locate(LocateEvent evt) {
			getView().getPageCache().put("address", evt.getLocation().getAddress());
			// The city id is read from the view rather than from the event, so the test's "320"
			// also shows the view stored cityId before the event fired.
			getView().getPageCache().put("city", String.valueOf(((MobileFormView) getView()).getCurrentCityId()));
		}

		@Override
		public void timeZoneLocate(TimeZoneLocationEvent evt) {
			// The test expects exactly "|" after setTimeZone(null), so the event must carry an
			// empty time zone; a null would concatenate to "null|".
			getView().getPageCache().put("zone", evt.getTimeZone() + "|");
		}

		@Override
		public void upload(UploadEvent evt) {
			getView().getPageCache().put("files", evt.getUrls().toString());
		}

		@Override
		public void refreshData(EventObject evt) {
			((MobileFormView) getView()).setRefreshResult("ok", null, RefreshResultType.Success);
		}
	}

	private MobileFormView view;

	@BeforeEach
	void open() {
		// The account and global session id are set before the view is built, and each test resets
		// them to the same values.
		RequestContext.getOrCreate().setAccountId("acct");
		RequestContext.get().setGlobalSessionId("mobile-session");
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("test_mobform");
		view = new MobileFormView();
		view.initialize(parameter);
	}

	private Map<String, Object> lastAction() {
		List<Map<String, Object>> actions = view.getClientProxy().getActionResult();
		// Throws IndexOutOfBoundsException when no action has been queued, because the index
		// becomes -1.
		return actions.get(actions.size() - 1);
	}

	private Map<String, Object> show(Object... errors) {
		OperationResult result = new OperationResult();
		result.setMessage("saved");
		for (Object error : errors) {
			// A Long becomes a success pk id, an ErrorLevel becomes an OperateErrorInfo with
			// message "e", and anything else is cast to String as a validation error code with
			// message "v". Any other type would fail the cast.
			if (error instanceof Long) {
				result.getSuccessPkIds().add(error);
			} else {
				result.addErrorInfo(error instanceof ErrorLevel ? new OperateErrorInfo((ErrorLevel) error, "e")
						: new ValidationErrorInfo((String) error, "v"));
			}
		}
		view.showOperationResult(result, "save");
		return lastAction();
	}

	@Test
	void showOperationResult() {
		// A lone Warning or Error gives a 3000 ms tip, while a FatalError gives type "error". A
		// lone validation error has no duration, and mixing both kinds switches to a showConfirm
		// dialog.
		Map<String, Object> action = show(ErrorLevel.Warning);
		assertEquals("tip", param(action, "type"));
		assertEquals(3000, param(action, "duration"));
		assertEquals(3000, param(show(ErrorLevel.Error), "duration"));
		assertEquals("error", param(show(ErrorLevel.FatalError), "type"));
		assertEquals(null, param(show("code"), "duration"));
		action = show(ErrorLevel.Error, "code");
		assertEquals("showConfirm", action.get("action"));
		assertEquals("处理结果", param(action, "msg"));
		// The detail numbers each error in the order it was added, and each line ends with the
		// platform line separator.
		assertEquals("1、e" + System.lineSeparator() + "2、v" + System.lineSeparator(), param(action, "detail"));
		// When an AttTimeout validation error is among the errors, the message is that error's own
		// "v" and the only option is OK.
		action = show(ErrorLevel.Error, ValidataErrorCode.AttTimeout.getCode(), ErrorLevel.Error);
		assertEquals("v", param(action, "msg"));
		assertEquals("OK", param(action, "options"));
		action = show(1L);
		assertEquals("success", param(action, "type"));
		assertEquals("saved", param(action, "content"));
		assertEquals("success", param(show(1L, 2L), "type"));
		// With neither pk ids nor errors, the result still counts as a failure.
		assertEquals("error", param(show(), "type"));
	}

	@Test
	void clientEventsReachPlugin() {
		// locate only asks the client with getLocation; setLocation stands for the client's reply,
		// and the latitude string "22.5" comes back as the double 22.5.
		view.locate();
		assertEquals("getLocation", lastAction().get("action"));
		view.setLocation(Map.of("address", "No. 1 Road", "cityId", "320", "longitude", "113.9", "latitude", "22.5"));
		assertEquals("No. 1 Road", view.getPageCache().get("address"));
		assertEquals("320", view.getPageCache().get("city"));
		assertEquals(22.5, view.getLocation().getLatitude());
		view.setTimeZone(null);
		assertEquals("|", view.getPageCache().get("zone"));
		view.upload(List.of("a.png"));
		assertEquals("[a.png]", view.getPageCache().get("files"));
		view.refreshData();
		assertEquals(3000, param(lastAction(), "duration"));
	}

	@Test
	void callClientAppMethod() {
		// A null parameter leaves the "parameter" key out of the param map entirely instead of
		// storing null.
		view.callClientAppMethod(ClientMethod.ScanQRCode, null);
		Map<String, Object> action = lastAction();
		assertEquals("callAppMethod", action.get("action"));
		assertEquals("scanQRCode", param(action, "method"));
		assertFalse(((Map<?, ?>) action.get("param")).containsKey("parameter"));
		view.callClientAppMethod(ClientMethod.Share, "text");
		assertEquals("text", param(lastAction(), "parameter"));
	}

	@Test
	void sharePluginRegisteredLast() {
		// The plugin list is expected to hold two plugins, with YzjContextMenuClickPlugin second;
		// clicking "yzjshare" then sends a share call whose parameter map carries this view's page
		// id.
		List<?> plugins = view.getPluginProxy().getPlugIns();
		assertEquals(2, plugins.size());
		assertInstanceOf(YzjContextMenuClickPlugin.class, plugins.get(1));
		view.itemClick("yzjshare");
		Map<String, Object> action = lastAction();
		assertEquals("share", param(action, "method"));
		assertEquals(view.getPageId(), ((Map<?, ?>) param(action, "parameter")).get("pageId"));
	}
}
