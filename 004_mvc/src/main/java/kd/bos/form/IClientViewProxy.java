package kd.bos.form;

import java.util.List;
import java.util.Map;

/**
 * What a view sends to the client: the actions of the response, in order.
 */
public interface IClientViewProxy {

	void addAction(String actionName, Object param);

	void invokeControlMethod(String key, String methodName, Object... args);

	/** Like invokeControlMethod, but ahead of the actions already queued. */
	void preInvokeControlMethod(String key, String methodName, Object... args);

	/** The actions queued since the last call, each with "action" and "param"; the queue is emptied. */
	List<Map<String, Object>> getActionResult();
}
