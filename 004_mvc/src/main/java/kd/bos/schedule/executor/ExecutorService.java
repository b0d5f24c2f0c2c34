package kd.bos.schedule.executor;

import java.util.concurrent.Executors;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;

/**
 * Runs jobs in a thread pool of this process, each under a request context of the dispatcher's
 * account, session and language and of the job's user and org.
 */
public class ExecutorService {

	private static final Log log = LogFactory.getLog(ExecutorService.class);
	private static final ExecutorService instance = new ExecutorService();
	/** The id of the task the current thread runs. */
	static final ThreadLocal<String> running = new ThreadLocal<>();

	private final ObjectFactory objectFactory = new ObjectFactory();
	private final java.util.concurrent.ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "schedule-task");
		t.setDaemon(true);
		return t;
	});

	public static ExecutorService getInstance() {
		return instance;
	}

	public ObjectFactory getObjectFactory() {
		return objectFactory;
	}

	/**
	 * Starts the job's task and returns the task id; the task's progress is 100 once it has ended.
	 */
	public String execute(JobInfo job) {
		TaskInfo task = objectFactory.getTaskDao().create();
		RequestContext caller = RequestContext.getOrCreate();
		RequestContext rc = new RequestContext();
		rc.setAccountId(caller.getAccountId());
		rc.setTenantId(caller.getTenantId());
		rc.setGlobalSessionId(caller.getGlobalSessionId());
		rc.setClient(caller.getClient());
		rc.setLang(caller.getLang());
		rc.setUserId(String.valueOf(job.getRunByUserId()));
		rc.setOrgId(job.getRunByOrgId());
		pool.execute(() -> {
			RequestContext.set(rc);
			running.set(task.getId());
			try {
				AbstractTask work = (AbstractTask) Class.forName(job.getTaskClassname()).getDeclaredConstructor().newInstance();
				work.execute(rc, job.getParams());
			} catch (Throwable e) {
				log.error("Task " + task.getId() + " of job " + job.getName() + " failed", e);
			} finally {
				task.setProgress(100);
				running.remove();
				RequestContext.set(null);
			}
		});
		return task.getId();
	}
}
