/*
 * Calls a named method on an object by reflection, on the thread of one shared Handler.
 * performSelector without a delay posts the call straight to that handler. The delayed forms
 * schedule a CallMethodTimerTask on one shared Timer and keep it in m_MethodHashMap under a
 * sequence ID; when the task comes due it forwards the call to the handler. CancelPerformSelector
 * uses that ID to flag the call and drop the task, and the handler skips flagged calls.
 */
package com.welvaRen.tools;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AJMethodUtils {
	/**
	 * Last ID handed out by the delayed path; it is incremented before use, so IDs start at 1.
	 */
	private static int sSequeceID = 0;

	// 调用对象、方法信息
	private static class CallMethod {
		public Object target;
		public String selector;
		public Object arg;
		public boolean isCancelled;
		public int id;
	}

	private static AJMethodUtils sInstance = null;
	private Timer m_timer = null;

	private class CallMethodTimerTask extends TimerTask {
		// 调用对象、方法信息
		private CallMethod m_methodObj = null;

		public CallMethodTimerTask(CallMethod methodObj) {
			m_methodObj = methodObj;
		}

		/**
		 * Runs on the Timer thread, so the call is not made here but passed on to the handler.
		 */
		public void run() {
			Message msg = new Message();
			msg.obj = m_methodObj;
			GetInstance().m_callHandler.sendMessage(msg);
		}
	}

	// 用来保存 调度方法s
	private HashMap<Integer, CallMethodTimerTask> m_MethodHashMap = new HashMap<Integer, CallMethodTimerTask>();

	// 处理消息，调用方法用
	private Handler m_callHandler = new Handler() {
		public void handleMessage(Message msg) {
			final CallMethod call = (CallMethod) msg.obj;
			// A delayed call that comes due leaves the map, so its target is no longer held.
			m_MethodHashMap.remove(call.id);
			if (call.isCancelled) {
				return;
			}
			// The lookup uses getDeclaredMethod with the argument's runtime class, so the method
			// must be declared on the target's own class with exactly that parameter type. A
			// method taking int, for example, is not found for an Integer argument.
			Class<?> cls = call.target.getClass();
			Method method = null;
			try {
				if (call.arg != null) {
					Class<?>[] clsArg = new Class[1];
					clsArg[0] = call.arg.getClass();
					method = cls.getDeclaredMethod(call.selector, clsArg);
					method.setAccessible(true);
					method.invoke(call.target, call.arg);
				} else {
					// Without an argument the lookup falls back one level to the direct
					// superclass, but no further.
					try {
						method = cls.getDeclaredMethod(call.selector);
					} catch (NoSuchMethodException e) {
						Class<?> supercls = cls.getSuperclass();
						if (supercls != null)
							method = supercls.getDeclaredMethod(call.selector);
					}
					method.setAccessible(true);
					method.invoke(call.target);
				}
			} catch (NoSuchMethodException e) {
				Log.w("AJMethodUtils", "can't find method:" + call.selector);
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				Log.w("AJMethodUtils", "can't call method:" + call.selector
						+ "(IllegalArgumentException)");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				Log.w("AJMethodUtils", "can't call method:" + call.selector
						+ "(IllegalAccessException)");
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				Log.w("AJMethodUtils", "can't call method:" + call.selector
						+ "(InvocationTargetException)");
				e.printStackTrace();
			}
		}
	};

	public static void performSelector(Object target, String sel) {
		performSelector(target, sel, null);
	}

	/**
	 * The immediate path leaves id at 0 and never enters the map, so it gives back no ID to cancel
	 * with.
	 */
	public static void performSelector(Object target, String sel, Object arg) {
		CallMethod callMethodObj = new CallMethod();
		callMethodObj.target = target;
		callMethodObj.selector = sel;
		callMethodObj.arg = arg;
		callMethodObj.isCancelled = false;
		Message msg = new Message();
		msg.obj = callMethodObj;
		GetInstance().m_callHandler.sendMessage(msg);
	}

	public static int sPerformSelector(Object target, String sel,
			float delaySecond) {
		return GetInstance().performSelector(target, sel, null, delaySecond);
	}

	public static int sPerformSelector(Object target, String sel, Object arg,
			float delaySecond) {
		return GetInstance().performSelector(target, sel, arg, delaySecond);
	}

	public static void sCancelPerformSelector(int iDelayMethodID) {
		GetInstance().CancelPerformSelector(iDelayMethodID);
	}

	public int performSelector(Object target, String sel, Object arg,
			float delaySecond) {
		// 调用对象、方法信息
		CallMethod callMethodObj = new CallMethod();
		callMethodObj.target = target;
		callMethodObj.selector = sel;
		callMethodObj.arg = arg;
		callMethodObj.isCancelled = false;

		// 按照延时，开启定时器计时
		CallMethodTimerTask task = new CallMethodTimerTask(callMethodObj);
		if (m_timer == null) {
			m_timer = new Timer();
		}
		sSequeceID++;
		callMethodObj.id = sSequeceID;
		this.m_MethodHashMap.put(sSequeceID, task);
		// The delay is turned into whole milliseconds by truncation, so 1.5 seconds becomes 1500
		// ms and 0.0005 becomes 0.
		m_timer.schedule(task, (long) (delaySecond * 1000));

		return sSequeceID;
	}

	public boolean CancelPerformSelector(int iDelayMethodID) {
		boolean ret = false;
		if (this.m_MethodHashMap.containsKey(iDelayMethodID)) {
			CallMethodTimerTask task = this.m_MethodHashMap.remove(iDelayMethodID);
			// Setting the flag also stops a call whose message was already posted to the handler
			// before cancellation.
			task.m_methodObj.isCancelled = true;
			// Returns false if the task already ran or was cancelled. The map entry is removed
			// either way.
			ret = task.cancel();
		}
		return ret;
	}

	/**
	 * Created on first call. The handler inside is bound to the looper of the thread that makes
	 * that first call.
	 */
	public static AJMethodUtils GetInstance() {
		if (sInstance == null) {
			sInstance = new AJMethodUtils();
		}
		return sInstance;
	}
}
