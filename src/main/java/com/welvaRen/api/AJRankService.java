/*
 * Reports scores and fetches ranks from the server for the current game ID, passing each reply to
 * one stored delegate. Score reports go through a sliding-window limit with interval and frequency
 * from AJConfig, while rank queries are never limited. Every reply map carries the caller's
 * extraData, and failures add errno 1.
 */
package com.welvaRen.api;

import android.util.Log;

import com.welvaRen.AJConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetRankRes;
import com.welvaRen.network.protocol.TIgamePlusSetRankRes;
import com.welvaRen.network.requests.AJRankRequest;
import com.welvaRen.tools.AJNetworkUtils;

import java.util.HashMap;
import java.util.LinkedList;

public class AJRankService {

	private static IRankServiceCallBack m_delegate = null;
	private static int m_rankInterval = -1;
	private static int m_rankFreq = -1;
	private static LinkedList<Long> m_list;
	private static int currentReqCount = 0;
	private static long requestTime;

	public static void SetDelegate(IRankServiceCallBack delegate) {
		m_delegate = delegate;
		m_rankInterval = AJConfig.GetInstance().GetRankInterval();
		m_rankFreq = AJConfig.GetInstance().GetRankFreq();
		if (m_list == null)
			m_list = new LinkedList<Long>();

	}

	// 检测当前时间内，请求次数是否超过限制
	private static boolean checkCanRequest() {
		// Accepts at most m_rankFreq reports per m_rankInterval seconds, measured from the oldest
		// of the last m_rankFreq accepted times kept at the list's end. With freq 2 and interval
		// 5: reports at 0 s and 1 s pass, one at 3 s fails, and one at 6 s replaces 0 s. Zero or
		// negative settings refuse all reports.
		if (m_rankFreq <= 0 || m_rankInterval <= 0)
			return false;
		else {
			currentReqCount++;
			requestTime = System.currentTimeMillis();
			if (currentReqCount > m_rankFreq) {
				if (requestTime - m_list.getLast() < m_rankInterval * 1000) {
					return false;
				} else {
					m_list.removeLast();
					m_list.addFirst(requestTime);
					return true;
				}
			} else {
				m_list.addFirst(requestTime);
				return true;
			}
		}

	}

	private static void init() {
		if (m_rankInterval == -1)
			m_rankInterval = AJConfig.GetInstance().GetRankInterval();

		if (m_rankFreq == -1)
			m_rankFreq = AJConfig.GetInstance().GetRankFreq();
		if (m_list == null)
			m_list = new LinkedList<Long>();
	}

	public static void ReportScore(long Uin, long _dwRankId, int iRankValue,
			long extraData) {
		init();
		// A refused report is dropped with no delegate callback.
		if (checkCanRequest()) {
			Log.w("sec", "sec");
			AJRankRequest.RequestReportScore(Uin,
					AppleJuice.GetInstance().m_gameID, _dwRankId,
					iRankValue, extraData, new IRequestCallBack() {

						@Override
						public void RequestFinished(HashMap<String, Object> retMap) {
							HandleReportScore(retMap);
						}
					});
		}

	}

	public static void LaunchRankView() {
		AppleJuice.GetInstance().LaunchMainViewWithOption(
				AppleJuice.AJLaunchRootViewOption.AJRankView);
	}

	public static void GetRank(long Uin, long extraData) {
		AJRankRequest.RequestGetRank(Uin, AppleJuice.GetInstance().m_gameID,
				extraData, new IRequestCallBack() {

					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleGetRank(retMap);
					}
				});
	}

	private static void HandleGetRank(HashMap<String, Object> retMap) {
		HashMap<String, Object> rankInfo = new HashMap<String, Object>();
		rankInfo.put("extraData", retMap.get("extraData"));
		TIgamePlusGetRankRes stSetRankRes = new TIgamePlusGetRankRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stSetRankRes);
		if (ret != 0) {
			rankInfo.put("errno", 1);
			if (m_delegate != null)
				m_delegate.GetRankFailed(rankInfo);
			return;
		}
		// The rank map is built only when a delegate exists. It maps each of the first iRankNum
		// rank IDs to its value, and a repeated ID keeps the last value.
		if (m_delegate != null) {
			HashMap<Long, Integer> rankValues = new HashMap<Long, Integer>();
			for (int i = 0; i < stSetRankRes.iRankNum; i++) {
				rankValues.put(stSetRankRes.astRankValueArray[i].dwRankId,
						stSetRankRes.astRankValueArray[i].iValue);
			}
			rankInfo.put("rankValue", rankValues);
			m_delegate.GetRankSuccess(rankInfo);
		}
	}

	private static void HandleReportScore(HashMap<String, Object> retMap) {
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("extraData", retMap.get("extraData"));
		TIgamePlusSetRankRes stSetRankRes = new TIgamePlusSetRankRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stSetRankRes);
		if (ret != 0) {
			info.put("errno", 1);
			if (m_delegate != null)
				m_delegate.ReportScoreFailed(info);
			return;
		}
		// Success carries only extraData; no score details are read from the reply.
		if (m_delegate != null) {
			m_delegate.ReportScoreSuccess(info);
		}
	}
}
