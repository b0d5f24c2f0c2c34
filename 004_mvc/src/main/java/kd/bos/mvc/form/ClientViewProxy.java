package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;

/**
 * Collects the actions a view sends to the client until the web layer takes them as its response.
 */
public class ClientViewProxy implements IClientViewProxy {

	private List<Map<String, Object>> actions = new ArrayList<>();

	@Override
	public void addAction(String actionName, Object param) {
		actions.add(action(actionName, param));
	}

	@Override
	public void invokeControlMethod(String key, String methodName, Object... args) {
		addAction("InvokeControlMethod", invoke(key, methodName, args));
	}

	@Override
	public void preInvokeControlMethod(String key, String methodName, Object... args) {
		actions.add(0, action("InvokeControlMethod", invoke(key, methodName, args)));
	}

	@Override
	public List<Map<String, Object>> getActionResult() {
		List<Map<String, Object>> result = actions;
		actions = new ArrayList<>();
		return result;
	}

	private static Map<String, Object> action(String actionName, Object param) {
		Map<String, Object> action = new HashMap<>();
		action.put("action", actionName);
		action.put("param", param);
		return action;
	}

	private static Map<String, Object> invoke(String key, String methodName, Object[] args) {
		Map<String, Object> param = new HashMap<>();
		param.put("key", key);
		param.put("methodname", methodName);
		param.put("args", args);
		return param;
	}
}
