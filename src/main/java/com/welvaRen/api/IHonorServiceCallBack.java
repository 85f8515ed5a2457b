package com.welvaRen.api;

import java.util.HashMap;

/**
 * Implemented by the app to learn how an honor report ended. The map holds sucEvents and
 * FailedEvents (long[]), extraData (Long) and, on failure, errno; it may be null.
 */
public interface IHonorServiceCallBack 
{
	/**
	 荣誉上报成功时通知应用
	 */
	public void ReportHonorSuccess(HashMap<String, Object> honorInfo);
	/**
	 荣誉上报失败时通知应用
	 */
	public void ReportHonorFailed(HashMap<String, Object> honorInfo);
}
