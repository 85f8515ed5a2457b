/*
 * AJTask.run calls exactly one of these per run and passes the task itself.
 */
package com.welvaRen.http;

/**
 * 任务结果回调，在执行任务的线程上调用
 */
public interface AJTaskListener {
	void taskCompleted(AJTask<?> task, Object result);

	void taskFailed(AJTask<?> task, boolean cancelNetWork, Throwable ex);
}
