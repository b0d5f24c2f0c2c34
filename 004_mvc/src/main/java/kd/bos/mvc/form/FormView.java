/*
 * Drives one open form. initialize fills in a missing page id and form config, binds the root
 * control and its direct items to this view, registers the services, creates the plugins the
 * config names, registers the view with the current session and fires the plugins' initialize.
 * Services are found by their interface class. Every show or set method only queues an action on
 * the client proxy, and nothing reaches the client until that queue is taken.
 */
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.mvc.SessionManager;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * An open form: built from its show parameter and metadata, it holds its controls, data model,
 * controller, plugins and client proxy as services, is registered with the current session by page
 * id, and sends what it shows through its client proxy.
 */
@KSObject
public class FormView implements IFormView {

	private FormShowParameter formShowParameter;
	/**
	 * Holds one instance per class; addService replaces any earlier one of the same class.
	 */
	private final Map<Class<?>, Object> services = new HashMap<>();
	/**
	 * Controls already looked up, by key, filled lazily by getControl.
	 */
	protected Map<String, Control> cacheControls = new HashMap<>();
	private FormRoot rootControl;
	/**
	 * Pending confirm boxes by callback id; each entry is removed when its answer arrives.
	 */
	private final Map<String, ConfirmCallBackListener> confirmListeners = new HashMap<>();
	/**
	 * The operation of the most recent invokeOperation call.
	 */
	protected FormOperate formOperate;

	public void initialize(FormShowParameter formShowParameter) {
		this.formShowParameter = formShowParameter;
		if (formShowParameter.getPageId() == null) {
			// When the caller gave no page id, this uses a random UUID without its dashes, 32 hex
			// characters.
			formShowParameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
		}
		if (formShowParameter.getFormConfig() == null) {
			formShowParameter.setFormConfig(FormMetadataCache.getFormConfig(formShowParameter.getFormId()));
		}
		rootControl = FormMetadataCache.getRootControl(formShowParameter.getFormId());
		rootControl.setView(this);
		rootControl.getItems().forEach(c -> c.setView(this));
		// Order matters here. The plugin proxy must be a service before initiPluginProxy registers
		// plugins, and the page id must exist before session registration, so the plugins see a
		// complete view when they initialize.
		initiService();
		initiPluginProxy();
		SessionManager.getCurrent().put(getPageId(), this);
		fireInitialize();
	}

	protected void initiService() {
		addService(IClientViewProxy.class, new ClientViewProxy());
		// The controller is created first because the data model needs it to report changes; the
		// model is added only for forms bound to an entity.
		FormController controller = createFormController();
		addService(IFormController.class, controller);
		addService(FormViewPluginProxy.class, createPluginProxy());
		String entityId = getEntityId();
		if (entityId != null) {
			addService(IDataModel.class, new FormDataModel(EntityMetadataCache.getDataEntityType(entityId), controller));
		}
	}

	protected FormController createFormController() {
		return new FormController(this);
	}

	protected FormViewPluginProxy createPluginProxy() {
		return new FormViewPluginProxy();
	}

	/** Creates the plugins the form's metadata names. */
	protected void initiPluginProxy() {
		for (String className : formShowParameter.getFormConfig().getPlugins()) {
			try {
				// Each plugin class needs a no-argument constructor and must extend
				// AbstractFormPlugin, or the cast throws.
				addPlugin((AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				// A reflection failure becomes an unchecked exception naming the class and stops
				// initialize before the view joins the session.
				throw new IllegalArgumentException("Cannot create plugin " + className, e);
			}
		}
	}

	public void addPlugin(AbstractFormPlugin plugin) {
		// The view is set before registration, so the plugin can reach it from its first event.
		plugin.setView(this);
		getPluginProxy().registerPlugin(plugin);
	}

	protected void fireInitialize() {
		getPluginProxy().fireInitialize();
	}

	public void addService(Class<?> type, Object service) {
		services.put(type, service);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getService(Class<T> type) {
		// The cast is unchecked, and an unregistered class gives null, for example getModel for a
		// form without an entity.
		return (T) services.get(type);
	}

	public FormViewPluginProxy getPluginProxy() {
		return getService(FormViewPluginProxy.class);
	}

	public IClientViewProxy getClientProxy() {
		return getService(IClientViewProxy.class);
	}

	@Override
	public String getPageId() {
		return formShowParameter.getPageId();
	}

	@Override
	public IPageCache getPageCache() {
		// A new PageCache over the distributed cache on each call, so cached values outlive this
		// view instance.
		return SessionManager.getCurrent().getPageCache(getPageId());
	}

	@Override
	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	public String getEntityId() {
		return formShowParameter.getFormConfig().getEntityTypeId();
	}

	@Override
	public IDataModel getModel() {
		return getService(IDataModel.class);
	}

	@Override
	public FormRoot getRootControl() {
		return rootControl;
	}

	@SuppressWarnings("unchecked")
	public <T extends Control> T getControl(String key) {
		// HashMap.computeIfAbsent stores nothing when the search finds no control, so a missing
		// key is searched again next time. Only the root's direct items are searched.
		return (T) cacheControls.computeIfAbsent(key, k -> rootControl.getItems().stream()
				.filter(c -> k.equals(c.getKey())).findFirst().orElse(null));
	}

	/** Creates the form's data, running its rules. */
	public void loadData() {
		getService(IFormController.class).loadData();
	}

	/** Sends the header's field values to the client. */
	@KSMethod
	public void updateView() {
		Map<String, Object> values = new HashMap<>();
		IDataModel model = getModel();
		if (model != null) {
			// Collection properties are skipped, so entry rows are not sent; a form without a
			// model sends an empty map.
			for (IDataEntityProperty property : model.getDataEntityType().getProperties()) {
				if (!(property instanceof ICollectionProperty)) {
					values.put(property.getName(), model.getValue(property.getName()));
				}
			}
		}
		getClientProxy().addAction("updateView", values);
	}

	/**
	 * Runs an operation of the form's metadata: the plugins may cancel it before (the result is then
	 * null) and see its result after.
	 */
	public OperationResult invokeOperation(String operationKey) {
		return invokeOperation(operationKey, OperateOption.create());
	}

	public OperationResult invokeOperation(String operationKey, OperateOption option) {
		// Stored in the field before the plugins run, with the given option set on it.
		formOperate = FormMetadataCache.getFormOperate(formShowParameter.getFormId(), operationKey);
		formOperate.setOption(option);
		BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(formOperate);
		getPluginProxy().fireBeforeDoOperation(before);
		// A plugin's cancel stops here, so the after-operation handlers never run.
		if (before.isCancel()) {
			return null;
		}
		OperationResult result = new OperationResult();
		// The message is a localized resource loaded by key FormView_0 from bos-form-mvc.
		result.setMessage(ResManager.loadKDString("操作成功", "FormView_0", "bos-form-mvc"));
		getPluginProxy().fireAfterDoOperation(new AfterDoOperationEventArgs(formOperate, result));
		return result;
	}

	/** A click on a menu or toolbar item of the client. */
	public void itemClick(String itemKey) {
		getPluginProxy().fireItemClick(new ItemClickEvent(this, itemKey));
	}

	@Override
	@KSMethod
	public void setVisible(Boolean value, String... keys) {
		Map<String, Object> param = new HashMap<>();
		param.put("visible", value);
		// The keys go to the client as an array; any number of controls share one visibility
		// value.
		param.put("keys", keys);
		getClientProxy().addAction("setVisible", param);
	}

	@Override
	@KSMethod
	public void setEnable(Boolean value, int row, String... keys) {
		Map<String, Object> param = new HashMap<>();
		param.put("enable", value);
		param.put("row", row);
		param.put("keys", keys);
		getClientProxy().addAction("setEnable", param);
	}

	public void updateControlMetadata(String key, Map<String, Object> config) {
		Map<String, Object> param = new HashMap<>();
		param.put("key", key);
		param.put("config", config);
		getClientProxy().addAction("updateControlMetadata", param);
	}

	@KSMethod
	public void showMessage(String msg) {
		getClientProxy().addAction("showMessage", msg);
	}

	/** An error box with a title. */
	@KSMethod
	public void showErrMessage(String msg, String title) {
		Map<String, Object> param = new HashMap<>();
		param.put("msg", msg);
		param.put("title", title);
		getClientProxy().addAction("showErrMessage", param);
	}

	/** Has the client download the file at the url. */
	@KSMethod
	public void download(String url) {
		getClientProxy().addAction("download", url);
	}

	@KSMethod
	public void showConfirm(String msg, MessageBoxOptions options) {
		// Without a callback id, the client's answer reaches no listener here.
		showConfirm(msg, null, options);
	}

	@KSMethod
	public void showConfirm(String msg, String detail, MessageBoxOptions options) {
		confirm(msg, detail, options, null);
	}

	private void confirm(String msg, String detail, MessageBoxOptions options, String callBackId) {
		Map<String, Object> param = new HashMap<>();
		param.put("msg", msg);
		param.put("detail", detail);
		// The options are sent as their enum name.
		param.put("options", options.name());
		param.put("callBackId", callBackId);
		getClientProxy().addAction("showConfirm", param);
	}

	/** A confirm box whose answer goes to the listener's handler. */
	public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
		// A listener whose callback id is already registered replaces the earlier one.
		confirmListeners.put(listener.getCallBackId(), listener);
		confirm(msg, null, options, listener.getCallBackId());
	}

	/** The user's answer to the confirm box of that callback id. */
	public void confirmCallBack(String callBackId, MessageBoxResult result) {
		// remove lets each answer reach its listener once; an unknown or repeated id is ignored.
		ConfirmCallBackListener listener = confirmListeners.remove(callBackId);
		if (listener != null) {
			listener.getHandler().confirmCallBack(new MessageBoxClosedEvent(this, callBackId, result));
		}
	}

	@KSMethod
	public void showSuccessNotification(String msg) {
		showNotification("success", msg, null);
	}

	@KSMethod
	public void showErrorNotification(String msg) {
		showNotification("error", msg, null);
	}

	@KSMethod
	public void showTipNotification(String msg) {
		showNotification("tip", msg, null);
	}

	/** A tip shown for the given milliseconds. */
	@KSMethod
	public void showTipNotification(String msg, Integer duration) {
		showNotification("tip", msg, duration);
	}

	private void showNotification(String type, String msg, Integer duration) {
		Map<String, Object> param = new HashMap<>();
		param.put("type", type);
		param.put("content", msg);
		// A null duration is sent as null.
		param.put("duration", duration);
		getClientProxy().addAction("showNotification", param);
	}

	/** The client closes the page. */
	public void close() {
		release();
	}

	/** Closes the page: it leaves the session. */
	protected void release() {
		// After this, getView returns null for this page id; the page cache entries are left as
		// they are.
		SessionManager.getCurrent().remove(getPageId());
	}
}
