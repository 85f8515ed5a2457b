package com.welvaRen.common;

/**
 * 通知名称
 */
public class AJNotificationDefines {
	// 好友列表已更新
	public static String NotificationFriendListUpdated = "NotificationFriendListUpdated";
	// 好友列表更新失败，userInfo为Integer错误码
	public static String NotificationFriendListUpdateFailed = "NotificationFriendListUpdateFailed";
}
