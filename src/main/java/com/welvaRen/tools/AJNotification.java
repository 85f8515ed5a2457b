/*
 * Pairs a notification name with an optional payload; neither field changes after construction,
 * and AJNotificationCenter creates one per post.
 */
package com.welvaRen.tools;

/**
 * 通知：名称与附带信息，由AJNotificationCenter交给观察者
 */
public class AJNotification {
	private String m_name;
	private Object m_userInfo;

	public AJNotification(String name, Object userInfo) {
		m_name = name;
		m_userInfo = userInfo;
	}

	// 附带信息，可能为null；失败通知里是Integer错误码
	public Object GetUserInfo() {
		return m_userInfo;
	}
}
