/*
 * Turns a network result map and an unpack target into one error code. A non-zero transport
 * errorNo wins; missing data counts as a timeout and an unpack failure as a pack error. Otherwise
 * the server's stResult.iRet is read by reflection, and 0 means success.
 */
package com.welvaRen.tools;

import android.util.Log;

import com.welvaRen.network.AJErrorNo;
import com.welvaRen.network.protocol.IPackUnPack;

import java.lang.reflect.Field;
import java.util.HashMap;

public class AJNetworkUtils {
	public static int ProccessRetMap(HashMap<String,Object> _ret,IPackUnPack _unpack) {
		Integer networkErrorNo = (Integer)_ret.get("errorNo");
		if (networkErrorNo != null && networkErrorNo != 0)
		{
			return networkErrorNo.intValue();
		}
		
		byte[] buffer = (byte[])_ret.get("data");
		if (buffer == null ) {
			return AJErrorNo.AJ_ERROR_TIMEOUT;
		}
		// unpack
		int ret = _unpack.UnPack(buffer);
		if (ret != 0) {
			// 包解析错误
			return AJErrorNo.AJ_ERROR_PACK;
		}
		// suc
		Field field;
		try {
			// getField finds only public fields, so both stResult and iRet must be public; any
			// lookup or access failure yields AJ_ERROR_PACK.
			field = _unpack.getClass().getField("stResult");
			Object stResultObj;
			stResultObj = field.get(_unpack);
			field = stResultObj.getClass().getField("iRet");
			int iRet = field.getInt(stResultObj);
			if (iRet != 0)
			{
				// A negative server code is dropped, so the result is the bare AJ_ERROR_SERVER
				// flag; a code of 5 gives 5 | AJ_ERROR_SERVER.
				if (iRet < 0) iRet = 0;
				// server error flag combined with the server's return code
				return iRet | AJErrorNo.AJ_ERROR_SERVER;
			}
			else return 0;
		} catch (Exception e) {
			// 取值错误
			Log.w("AJNetworkUtils","Can not get fileds value");
			return AJErrorNo.AJ_ERROR_PACK;
		}
	}
}
