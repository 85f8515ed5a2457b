/*
 * Reports honor events to the server behind a client-side rate limit and forwards each reply to
 * one stored delegate. Interval and frequency come from AJConfig, either when a delegate is set or
 * lazily on the first report. A report refused by the limit is dropped without any callback.
 * Replies become a map of succeeded and failed event IDs plus the caller's extraData.
 */
package com.welvaRen.api;

import com.welvaRen.AJConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusAddHonorEventRes;
import com.welvaRen.network.requests.AJHonorRequest;
import com.welvaRen.tools.AJNetworkUtils;

import java.util.HashMap;
import java.util.LinkedList;

public class AJHonorService {
	public static final int MAX_HONOR_COUNT = 100;
	private static IHonorServiceCallBack m_delegate = null;
	private static int m_honorInterval = -1;
	private static int m_honorFreq = -1;
	private static LinkedList<Long> m_list;
	private static int currentReqCount = 0;
	private static long requestTime;

	public static void SetDelegate(IHonorServiceCallBack delegate) {
		m_delegate = delegate;
		m_honorInterval = AJConfig.GetInstance().GetHonorInterval();
		m_honorFreq = AJConfig.GetInstance().GetHonorFreq();
		if (m_list == null)
			m_list = new LinkedList<Long>();
	}

	private static void init() {
		if (m_honorInterval == -1)
			m_honorInterval = AJConfig.GetInstance().GetHonorInterval();

		if (m_honorFreq == -1)
			m_honorFreq = AJConfig.GetInstance().GetHonorFreq();
		if (m_list == null)
			m_list = new LinkedList<Long>();
	}

	public static void LaunchHonorView() {
		AppleJuice.GetInstance().LaunchMainViewWithOption(
				AppleJuice.AJLaunchRootViewOption.AJHonorView);
	}

	// 检测当前时间内，请求次数是否超过限制
	private static boolean checkCanRequest() {
		// The list holds the last m_honorFreq accepted times, newest first. With freq 3 and
		// interval 10: reports at 0 s, 1 s and 2 s pass. One at 5 s fails, since 5 s minus the
		// oldest 0 s is under 10 s. One at 11 s drops 0 s and passes. Non-positive settings refuse
		// everything, and refused calls still raise the counter.
		if (m_honorFreq <= 0 || m_honorInterval <= 0)
			return false;
		else {
			currentReqCount++;
			requestTime = System.currentTimeMillis();
			if (currentReqCount > m_honorFreq) {
				if (requestTime - m_list.getLast() < m_honorInterval * 1000) {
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

	public static void ReportHonor(long[] _dwGameActionIds, long extraData) {
		// A null array or more than 100 IDs fails at once with a null info map, before the config
		// is even loaded.
		if (_dwGameActionIds == null
				|| _dwGameActionIds.length > MAX_HONOR_COUNT) {
			if (m_delegate != null) {
				m_delegate.ReportHonorFailed(null);
			}
			return;
		}
		init();
		if (checkCanRequest())
			AJHonorRequest.RequestReportHonor(_dwGameActionIds, extraData,
					new IRequestCallBack() {

						@Override
						public void RequestFinished(HashMap<String, Object> retMap) {
							HandleReportHonor(retMap);
						}
					});
	}

	private static void HandleReportHonor(HashMap<String, Object> retMap) {

		TIgamePlusAddHonorEventRes stAddHonorEventRes = new TIgamePlusAddHonorEventRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stAddHonorEventRes);
		HashMap<String, Object> honorInfo = new HashMap<String, Object>();
		if (stAddHonorEventRes.iSucNum > 0) {
			honorInfo.put("sucEvents", stAddHonorEventRes.SucEventIdArray);
		}
		if (stAddHonorEventRes.iFailNum > 0) {
			honorInfo.put("FailedEvents", stAddHonorEventRes.FailEventIdArray);
		}
		honorInfo.put("extraData", retMap.get("extraData"));

		if (ret != 0) {

			honorInfo.put("errno", 1);
			if (m_delegate != null)
				m_delegate.ReportHonorFailed(honorInfo);
		} else {

			if (m_delegate != null)
				m_delegate.ReportHonorSuccess(honorInfo);
		}

	}
}
