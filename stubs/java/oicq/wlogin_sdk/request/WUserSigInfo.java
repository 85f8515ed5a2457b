// Stand-in for the outside sign-in SDK (oicq.wlogin_sdk), which can't be had: only what AJWLogin uses.
package oicq.wlogin_sdk.request;

/**
 * Signatures a successful sign-in fills in.
 */
public class WUserSigInfo {
	// Signs in again without the password (GetStWithoutPasswd, or GetStWithPasswd with "").
	public byte[] _userPasswdSig;
	public byte[] _userStSig;
	public byte[] _lsKey;
	public byte[] _userStWebSig;

	public WUserSigInfo() {
	}
}
