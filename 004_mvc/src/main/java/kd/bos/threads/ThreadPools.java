package kd.bos.threads;

/**
 * Makes the thread pools of the program.
 */
public class ThreadPools {

	private ThreadPools() {
	}

	public static ThreadPool newFixedThreadPool(String name, int size) {
		return new ThreadPool(name, size);
	}
}
