/*
 * Chains three asynchronous steps, each started from the previous one's callback. It fetches the
 * honor config location, downloads or reuses the XML, then fetches the user's unlocked ids and
 * marks them on the parsed honors. gameId, Uin and the caller's callback travel in the closures
 * rather than in fields, so requests for different games share no state. Any failing step ends the
 * chain with a single callback that carries the error number.
 */
package com.welvaRen.common;

import android.util.Log;

import com.welvaRen.network.AJURLService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.IXmlRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetCfgRes;
import com.welvaRen.network.protocol.TIgamePlusGetHonorEventRes;
import com.welvaRen.network.requests.AJGameRequest;
import com.welvaRen.network.requests.AJHonorRequest;
import com.welvaRen.tools.AJNetworkUtils;

import java.util.HashMap;

/**
 * Builds the honor list of a game for one user: the honor config URL and md5 (1408, cfgType 1),
 * the XML itself through AJURLService (cached by md5), then the user's unlocked honors (1402).
 * Replies read: TIgamePlusGetCfgRes.szFileUrl/szMd5Code (1409) and TIgamePlusGetHonorEventRes
 * .iNum/EventIdArray (1403, ids of the unlocked honors).
 * The callback map holds "honors" (AJHonorXmlParser.HonorInfo[]) on success, or only "errorNo"
 * (Integer) on failure.
 */
public class AJHonorInfo {
	
	private static final String LOG_TAG = "AJHonorInfo";
	
	/**
	 * Config type of the honor XML in the 1408 request; 0 is the game-info XML.
	 */
	public static final int HONOR_CFG_TYPE = 1;
	
	/**
	 * Error codes of the XML step, in the classes the request layer uses: no data, and data that
	 * does not parse.
	 */
	private static final int ERROR_NO_DATA = 0x980000;
	private static final int ERROR_BAD_DATA = 0x970000;
	
	private static AJHonorInfo s_instance = null;
	
	public static AJHonorInfo GetInstance()
	{
		if (s_instance == null)
		{
			s_instance = new AJHonorInfo();
		}
		return s_instance;
	}
	
	/**
	 * Returns the id of the first request; cb is called once, on the main thread.
	 */
	public int RequestHonorInfo(final long gameId, final long Uin, final IRequestCallBack cb)
	{
		// Only the first request's id is returned; the ids of the XML and unlock requests that
		// follow are not exposed to the caller.
		return AJGameRequest.RequestGameInfo(HONOR_CFG_TYPE, gameId, new IRequestCallBack() {
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleGetHonorCfg(retMap, gameId, Uin, cb);
			}
		});
	}
	
	private void HandleGetHonorCfg(HashMap<String, Object> retMap, final long gameId, final long Uin,
			final IRequestCallBack cb)
	{
		TIgamePlusGetCfgRes stGetCfgRes = new TIgamePlusGetCfgRes();
		// A non-zero ret from ProccessRetMap is passed on unchanged as errorNo.
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetCfgRes);
		if (ret != 0)
		{
			Failed(cb, ret);
			return;
		}
		// The XML is cached on the SD card under the game id and reused while its md5 matches.
		AJURLService.GetInstance().RequestXML(stGetCfgRes.szFileUrl, gameId, stGetCfgRes.szMd5Code,
				new IXmlRequestCallBack() {
			@Override
			public void RequestFinished(byte[] data, int extraData) {
				HandleHonorXml(data, gameId, Uin, cb);
			}
		}, 0);
	}
	
	private void HandleHonorXml(byte[] data, long gameId, long Uin, final IRequestCallBack cb)
	{
		// Null data means the download or cache step produced nothing.
		if (data == null)
		{
			Failed(cb, ERROR_NO_DATA);
			return;
		}
		// The XML is parsed before the unlock request, so bad XML fails without a second network
		// call.
		final AJHonorXmlParser.HonorInfo[] honors = AJHonorXmlParser.Parse(data);
		if (honors == null)
		{
			Failed(cb, ERROR_BAD_DATA);
			return;
		}
		AJHonorRequest.RequestHonorEvent(Uin, gameId, new IRequestCallBack() {
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleGetHonorEvent(retMap, honors, cb);
			}
		});
	}
	
	private void HandleGetHonorEvent(HashMap<String, Object> retMap, AJHonorXmlParser.HonorInfo[] honors,
			IRequestCallBack cb)
	{
		TIgamePlusGetHonorEventRes stGetHonorEventRes = new TIgamePlusGetHonorEventRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetHonorEventRes);
		if (ret != 0)
		{
			Failed(cb, ret);
			return;
		}
		// Only the first iNum entries of EventIdArray are read. Every honor whose id matches is
		// marked, so honors with duplicate ids are all marked, and unlocked ids with no matching
		// honor are ignored. For example, unlocked ids {3,7} over honors 1, 3 and 5 mark only
		// honor 3.
		for (int i = 0; i < stGetHonorEventRes.iNum; ++i)
		{
			long eventID = stGetHonorEventRes.EventIdArray[i];
			for (int j = 0; j < honors.length; ++j)
			{
				if (honors[j].m_id == eventID)
				{
					honors[j].m_hasUnlocked = true;
				}
			}
		}
		// The array from the parser is returned itself, now with m_hasUnlocked filled in.
		HashMap<String, Object> honorMap = new HashMap<String, Object>();
		honorMap.put("honors", honors);
		cb.RequestFinished(honorMap);
	}
	
	/**
	 * A failure map carries only errorNo, so callers can tell the outcomes apart by the presence
	 * of the honors key.
	 */
	private void Failed(IRequestCallBack cb, int errorNo)
	{
		Log.w(LOG_TAG, "RequestHonorInfo failed: " + errorNo);
		HashMap<String, Object> failMap = new HashMap<String, Object>();
		failMap.put("errorNo", Integer.valueOf(errorNo));
		cb.RequestFinished(failMap);
	}
}
