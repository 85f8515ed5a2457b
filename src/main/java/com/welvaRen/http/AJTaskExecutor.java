/*
 * Wraps a cached thread pool that reuses idle threads and otherwise makes a new daemon thread
 * named AJTaskExecutor. The pool therefore has no size limit.
 */
package com.welvaRen.http;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 任务线程池
 * Each task gets a free or a new daemon thread, so a task that never ends (the download
 * manager's delete loop) does not hold up later ones.
 */
public class AJTaskExecutor {
	private ExecutorService m_executor = null;

	public AJTaskExecutor(Context context) {
		m_executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "AJTaskExecutor");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public void execute(Runnable task) {
		m_executor.execute(task);
	}
}
