/*
 * Plain holder whose fields match the LoginTip table columns TipID, Uin, ExpiredTime and
 * PressedTimes.
 */
package com.welvaRen.db;

/**
 * 登录提示点击信息
 */
public class AJLoginTipInfo {
	public long m_tipID;
	public long m_Uin;
	public long m_expiredTime;
	public int m_pressedTimes;
}
