/*
 * Delivers named notifications to observers by reflection. AddObserver appends a record of name,
 * object and method name to a shared list. PostNotification queues one main-thread task that walks
 * a snapshot of that list and invokes each matching method.
 */
package com.welvaRen.tools;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * 通知中心
 * Observers register a notification name with the name of a public method taking one
 * AJNotification. Posting calls every such method on the main thread; an observer removed before
 * the call runs is skipped.
 */
public class AJNotificationCenter {
	private static AJNotificationCenter sInstance = null;

	private static class Observer {
		public String name;
		public Object observer;
		public String selector;
	}

	private Vector<Observer> m_observers = new Vector<Observer>();
	private Handler m_mainHandler = new Handler(Looper.getMainLooper());

	public static AJNotificationCenter DefaultCenter() {
		if (sInstance == null) {
			sInstance = new AJNotificationCenter();
		}
		return sInstance;
	}

	/**
	 * There is no duplicate check, so registering the same object, name and method twice makes
	 * each post call it twice.
	 */
	public void AddObserver(String name, Object observer, String selector) {
		Observer obs = new Observer();
		obs.name = name;
		obs.observer = observer;
		obs.selector = selector;
		m_observers.add(obs);
	}

	// 删除该对象的所有注册
	public void RemoveObserver(Object observer) {
		// Walks backwards so that removing an entry does not shift the indices still to be
		// visited.
		for (int i = m_observers.size() - 1; i >= 0; --i) {
			if (m_observers.get(i).observer == observer) {
				m_observers.remove(i);
			}
		}
	}

	/**
	 * 发送通知，可在任意线程调用
	 */
	public void PostNotification(final String name, Object userInfo) {
		final AJNotification notification = new AJNotification(name, userInfo);
		m_mainHandler.post(new Runnable() {
			public void run() {
				// The snapshot lets observer methods add or remove registrations during dispatch
				// without disturbing this loop.
				Object[] observers = m_observers.toArray();
				for (int i = 0; i < observers.length; ++i) {
					Observer obs = (Observer) observers[i];
					if (obs.name.equals(name) && m_observers.contains(obs)) {
						CallObserver(obs, notification);
					}
				}
			}
		});
	}

	private void CallObserver(Observer obs, AJNotification notification) {
		try {
			// getMethod finds only public methods, inherited ones included, that take exactly one
			// AJNotification. A missing method, or an exception thrown inside the observer, is
			// logged, and dispatch continues with the next observer.
			Method method = obs.observer.getClass().getMethod(obs.selector, AJNotification.class);
			method.invoke(obs.observer, notification);
		} catch (Exception e) {
			Log.w("AJNotificationCenter", "can't call method:" + obs.selector);
			e.printStackTrace();
		}
	}
}
