/*
 * Holds the single TaskDao of an ExecutorService, created together with the factory.
 */
package kd.bos.schedule.executor;

public class ObjectFactory {

	private final TaskDao taskDao = new TaskDao();

	public TaskDao getTaskDao() {
		return taskDao;
	}
}
