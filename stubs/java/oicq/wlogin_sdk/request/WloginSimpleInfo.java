// Stand-in for the outside sign-in SDK (oicq.wlogin_sdk), which can't be had: only what AJWLogin uses.
package oicq.wlogin_sdk.request;

/**
 * Basic user info filled by WtloginHelper.GetBasicUserInfo. Only the uin is kept; the other
 * details are not part of the stand-in.
 */
public class WloginSimpleInfo {
	public long _uin;

	public WloginSimpleInfo(long uin, byte[] detail1, byte[] detail2, byte[] detail3, byte[] detail4) {
		_uin = uin;
	}
}
