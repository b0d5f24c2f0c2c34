package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;

/**
 * The work of a job; the scheduler creates one per run by its class name.
 */
public abstract class AbstractTask {

	public abstract void execute(RequestContext requestContext, Map<String, Object> params);
}
