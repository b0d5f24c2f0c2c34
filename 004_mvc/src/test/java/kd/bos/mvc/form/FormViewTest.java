/*
 * Tests FormView against the test_formbill metadata. Opening a view registers it in the session,
 * plugin events and confirm callbacks reach CountPlugin, and operations run with their options.
 * Form rules send setVisible or enable actions to the client as field values and entry rows
 * change. Each test starts from a newly opened view, and getActionResult hands back the client
 * actions queued since its last call and empties the queue.
 */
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

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.SessionManager;

class FormViewTest {

	/**
	 * The tests fetch this plugin as plugin 0 of the view; it writes what it sees into the page
	 * cache so the tests can assert on it.
	 */
	public static class CountPlugin extends AbstractFormPlugin implements IConfirmCallBack {
		/**
		 * Static, so it counts creations across all views in the run; the test compares against
		 * its current value rather than a fixed number.
		 */
		static int created;

		@Override
		public void afterCreateNewData(EventObject e) {
			getView().getPageCache().put("created", String.valueOf(++created));
		}

		@Override
		public void beforeDoOperation(BeforeDoOperationEventArgs args) {
			// Cancels only the close operation; the test expects invokeOperation("close") to
			// return null as a result.
			args.setCancel("close".equals(((FormOperate) args.getSource()).getOperateKey()));
		}

		@Override
		public void afterDoOperation(AfterDoOperationEventArgs args) {
			getView().getPageCache().put("done", ((FormOperate) args.getSource()).getOption().getVariableValue("x"));
		}

		@Override
		public void confirmCallBack(MessageBoxClosedEvent evt) {
			getView().getPageCache().put(evt.getCallBackId(), evt.getResult().name());
		}
	}

	private FormView view;

	@BeforeEach
	void open() {
		// Sets the account and global session on the current request context, which get then
		// returns, before the view is initialized.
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
		// The first call drains the one action sent while loading, and the second finds none left.
		assertEquals(1, view.getClientProxy().getActionResult().size());
		assertEquals(0, view.getClientProxy().getActionResult().size());
		view.showConfirm("sure?", MessageBoxOptions.YesNo, new ConfirmCallBackListener("ask", (CountPlugin) view.getPluginProxy().getPlugIns().get(0)));
		// The client action carries the callback id. Answering No reaches
		// CountPlugin.confirmCallBack, which stores the result name under that id.
		assertEquals("ask", param(view.getClientProxy().getActionResult().get(0), "callBackId"));
		view.confirmCallBack("ask", MessageBoxResult.No);
		assertEquals("No", view.getPageCache().get("ask"));
		assertNull(view.invokeOperation("close"));
		OperateOption option = OperateOption.create();
		option.setVariableValue("x", "1");
		// The option's variable x reaches afterDoOperation, which stores it under done, hence 1
		// below.
		assertEquals("操作成功", view.invokeOperation("refresh", option).getMessage());
		assertEquals("1", view.getPageCache().get("done"));
		view.release();
		assertNull(SessionManager.getCurrent().getView(view.getPageId()));
	}

	@Test
	void ruleHidesFieldWhileConditionHolds() {
		List<Map<String, Object>> actions = view.getClientProxy().getActionResult();
		// Loading sends a single action, and it makes the field visible.
		assertEquals(1, actions.size());
		assertEquals(true, param(actions.get(0), "visible"));
		// Setting billtype to B makes the rule's condition hold, so remark is hidden; setting
		// billtype back to A shows it again.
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
		// Drains the first row's actions so that only the second row's are read.
		view.getClientProxy().getActionResult();
		view.getModel().createNewEntryRow("entryentity");
		List<Map<String, Object>> actions = view.getClientProxy().getActionResult();
		// With billtype B, the rule disables a field on the new row, at index 1.
		assertEquals(1, actions.size());
		assertEquals(false, param(actions.get(0), "enable"));
		assertEquals(1, param(actions.get(0), "row"));
		view.getModel().setValue("qty", 5, 1);
		view.getModel().setValue("billtype", "A");
		view.getClientProxy().getActionResult();
		// With billtype back at A, adding a row sends no action at all.
		view.getModel().createNewEntryRow("entryentity");
		assertEquals(0, view.getClientProxy().getActionResult().size());
	}

	@Test
	void kFlowRulesAreNotAddedToTheEntityRules() {
		FormRuleContainer rules = new FormRuleContainer(view);
		IDataEntityType entry = view.getModel().getDataEntityType().getAllEntities().get("entryentity");
		// Asking twice checks that the KFlow rule is not added to the entity's rules again on each
		// call: the count stays 2.
		assertEquals(2, rules.getEntityDependencyRules(entry, RaiseEventType.ItemAdded).size(), "the entry's rule and the KFlow rule");
		assertEquals(2, rules.getEntityDependencyRules(entry, RaiseEventType.ItemAdded).size(), "the same at the next event");
	}

	@Test
	void fieldRulesOfMetadataRunInTheirBillStatus() {
		view.getClientProxy().getActionResult();
		// In the opening status the amount rule sends nothing; after switching to EDIT and
		// reloading, the rule applies.
		view.getModel().setValue("amount", 200);
		assertEquals(0, view.getClientProxy().getActionResult().size());
		view.getFormShowParameter().setStatus(OperationStatus.EDIT);
		view.loadData();
		List<Map<String, Object>> actions = view.getClientProxy().getActionResult();
		assertEquals(true, param(actions.get(0), "enable"));
		// Reloading in EDIT sends two actions, and the first of them enables a field.
		assertEquals(2, actions.size());
		view.getModel().setValue("amount", 200);
		actions = view.getClientProxy().getActionResult();
		// In EDIT, setting amount to 200 disables billtype.
		assertEquals(false, param(actions.get(0), "enable"));
		assertArrayEquals(new String[] { "billtype" }, (String[]) param(actions.get(0), "keys"));
	}

	@Test
	void subEntryRowsRunTheirRules() {
		view.getModel().createNewEntryRow("entryentity");
		view.getModel().createNewEntryRow("entryentity");
		view.getModel().setValue("qty", 2, 1);
		view.getClientProxy().getActionResult();
		// The sub-entry row is added under entry row 1, which is where the last assertion reads
		// it.
		view.getModel().createNewEntryRow("subentryentity");
		assertEquals(true, param(view.getClientProxy().getActionResult().get(0), "enable"));
		view.getModel().setValue("subqty", 3, 0);
		List<Map<String, Object>> actions = view.getClientProxy().getActionResult();
		// Setting subqty to 3 on sub-entry row 0 disables a field, and the action names sub-entry
		// row 0.
		assertEquals(false, param(actions.get(0), "enable"));
		assertEquals(0, param(actions.get(0), "row"));
		assertEquals(3, view.getModel().getDataEntity().getDynamicObjectCollection("entryentity").get(1)
				.getDynamicObjectCollection("subentryentity").get(0).get("subqty"));
	}
}
