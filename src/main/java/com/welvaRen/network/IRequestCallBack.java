/*
 * One callback for a finished request; AJLoginTipsActivity passes the map on to
 * AJNetworkUtils.ProccessRetMap.
 */
package com.welvaRen.network;

import java.util.HashMap;

/**
 * Called when a request ends. The map holds errorNo, data, requestID and extraData.
 */
public interface IRequestCallBack {
	public void RequestFinished(HashMap<String, Object> retMap);
}
