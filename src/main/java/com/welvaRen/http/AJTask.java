/*
 * Subclasses put their work in get. run calls it once and reports exactly one outcome,
 * taskCompleted or taskFailed, always with cancelNetWork false. A null listener discards the
 * outcome.
 */
package com.welvaRen.http;

/**
 * 后台任务：run在执行线程上调用get，再把结果或异常交给listener
 */
public abstract class AJTask<T> implements Runnable {
	protected AJTaskListener listener = null;

	public AJTask(AJTaskListener _listener) {
		listener = _listener;
	}

	public abstract T get() throws Exception;

	public void run() {
		T result = null;
		try {
			result = get();
		} catch (Throwable ex) {
			if (listener != null)
				listener.taskFailed(this, false, ex);
			return;
		}
		if (listener != null)
			listener.taskCompleted(this, result);
	}
}
