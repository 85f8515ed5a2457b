package com.welvaRen.api;

import java.util.HashMap;

/**
 * Implemented by the app to learn how a score report or rank query ended. Every map holds
 * extraData (Long); failures add errno, and GetRankSuccess adds rankValue (HashMap<Long,Integer>
 * of rank id to value).
 */
public interface IRankServiceCallBack 
{
	/**
	 获取排行成功时通知应用
	 */
	public void GetRankSuccess(HashMap<String, Object> rankInfo);
	/**
	 获取排行失败时通知应用
	 */
	public void GetRankFailed(HashMap<String, Object> rankInfo);
	/**
	 上报分数成功时通知应用
	 */
	public void ReportScoreSuccess(HashMap<String, Object> scoreInfo);
	/**
	 上报分数失败时通知应用
	 */
	public void ReportScoreFailed(HashMap<String, Object> scoreInfo);
}
