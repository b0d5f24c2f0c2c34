package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

/**
 * A pool of daemon threads that run each task under the request context it was submitted with.
 */
public class ThreadPool {

	private final ExecutorService executor;

	ThreadPool(String name, int size) {
		AtomicInteger count = new AtomicInteger();
		executor = Executors.newFixedThreadPool(size, r -> {
			Thread t = new Thread(r, name + "-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		});
	}

	public Future<?> submit(Runnable task, RequestContext context) {
		return executor.submit(() -> {
			RequestContext.set(context);
			try {
				task.run();
			} finally {
				RequestContext.set(null);
			}
		});
	}
}
