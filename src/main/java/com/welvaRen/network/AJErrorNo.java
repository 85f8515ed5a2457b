/*
 * Maps an SDK error code to a user text in three passes. The first pass matches the class in the
 * bits above 0xffff. Codes outside those classes are then matched by exact value. Anything left
 * gets a generic text with the number.
 */
package com.welvaRen.network;

/**
 * User texts for the error codes the SDK produces. The class is in the bits above 0xffff (see
 * AJTconndService.ErrorHandle); a server result keeps its iRet in the low bits. Never returns
 * null, because the toast is posted by method lookup on the text's class.
 */
public class AJErrorNo {
	public static final int AJ_ERROR_PACK = 0x970000;			// 打包、解包或握手失败
	public static final int AJ_ERROR_TIMEOUT = 0x980000;		// 超时或没有数据
	public static final int AJ_ERROR_SOCKET = 0x990000;		// 网络错误，低位为错误号
	public static final int AJ_ERROR_SERVER = 0x9A0000;		// 服务器返回错误，低位为iRet
	public static final int AJ_ERROR_LOGIN_AREA = 0x9C0000;	// 登录大区失败
	public static final int AJ_ERROR_AUTH_CANCEL = 0x800000;	// 取消授权

	public static String sGetErrorDescription(int errorCode) {
		// Masks off the low bits: 0x990003 falls in the socket class with 3 below, giving the
		// connect-timeout text; 0x9A000C gives the server text with (12).
		switch (errorCode & ~0xffff) {
		case AJ_ERROR_PACK:
			return "数据解析错误，请稍候再试";
		case AJ_ERROR_TIMEOUT:
			return "网络超时，请稍候再试";
		case AJ_ERROR_SOCKET:
			switch (errorCode & 0xffff) {
			case 2:
				return "网络连接失败，请检查网络设置";
			case 3:
				return "连接服务器超时，请稍候再试";
			case 4:
				return "发送数据失败，请稍候再试";
			case 5:
				return "接收数据失败，请稍候再试";
			default:
				return "网络错误，请稍候再试";
			}
		case AJ_ERROR_SERVER:
			return "服务器繁忙，请稍候再试(" + (errorCode & 0xffff) + ")";
		case AJ_ERROR_LOGIN_AREA:
			return "登录失败，请稍候再试";
		case AJ_ERROR_AUTH_CANCEL:
			return "已取消登录";
		}
		// 登录组件直接返回的错误码
		switch (errorCode) {
		case 1:
		case 5:
			return "帐号或密码错误，请重新输入";
		case -1000:
			return "网络不稳定，请稍候再试";
		}
		return "未知错误(" + errorCode + ")";
	}
}
