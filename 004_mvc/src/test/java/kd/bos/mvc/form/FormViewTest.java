package kd.bos.mvc.form;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.SessionManager;

class FormViewTest {

	public static class CountPlugin extends AbstractFormPlugin {
		static int created;

		@Override
		public void afterCreateNewData(EventObject e) {
			getView().getPageCache().put("created", String.valueOf(++created));
		}
	}

	private FormView view;

	@BeforeEach
	void open() {
		RequestContext.getOrCreate().setAccountId("acct");
		RequestContext.get().setGlobalSessionId("session-1");
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("test_formbill");
		view = new FormView();
		view.initialize(parameter);
		view.loadData();
	}

	@SuppressWarnings("unchecked")
	static Object param(Map<String, Object> action, String key) {
		return ((Map<String, Object>) action.get("param")).get(key);
	}

	@Test
	void opensRegistersAndCloses() {
		assertSame(view, SessionManager.getCurrent().getViewNoPlugin(view.getPageId()));
		assertEquals(String.valueOf(CountPlugin.created), view.getPageCache().get("created"));
		assertEquals("remark", view.getControl("remark").getKey());
		view.showErrorNotification("bad");
		List<Map<String, Object>> actions = view.getClientProxy().getActionResult();
		assertEquals("showNotification", actions.get(1).get("action"));
		assertEquals("error", param(actions.get(1), "type"));
		assertEquals(0, view.getClientProxy().getActionResult().size());
		view.release();
		assertNull(SessionManager.getCurrent().getView(view.getPageId()));
	}

	@Test
	void ruleHidesFieldWhileConditionHolds() {
		List<Map<String, Object>> actions = view.getClientProxy().getActionResult();
		assertEquals(1, actions.size());
		assertEquals(true, param(actions.get(0), "visible"));
		view.getModel().setValue("billtype", "B");
		actions = view.getClientProxy().getActionResult();
		assertEquals("setVisible", actions.get(0).get("action"));
		assertEquals(false, param(actions.get(0), "visible"));
		assertArrayEquals(new String[] { "remark" }, (String[]) param(actions.get(0), "keys"));
		view.getModel().setValue("billtype", "A");
		assertEquals(true, param(view.getClientProxy().getActionResult().get(0), "visible"));
	}

	@Test
	void entryRuleRunsOnAddedRow() {
		view.getModel().setValue("billtype", "B");
		view.getModel().createNewEntryRow("entryentity");
		view.getClientProxy().getActionResult();
		view.getModel().createNewEntryRow("entryentity");
		List<Map<String, Object>> actions = view.getClientProxy().getActionResult();
		assertEquals(1, actions.size());
		assertEquals("setEnable", actions.get(0).get("action"));
		assertEquals(false, param(actions.get(0), "enable"));
		assertEquals(1, param(actions.get(0), "row"));
		view.getModel().setValue("qty", 5, 1);
		view.getModel().setValue("billtype", "A");
		view.getClientProxy().getActionResult();
		view.getModel().createNewEntryRow("entryentity");
		assertEquals(0, view.getClientProxy().getActionResult().size());
	}
}
