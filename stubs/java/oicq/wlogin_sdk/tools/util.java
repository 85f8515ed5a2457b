// Stand-in for the outside sign-in SDK (oicq.wlogin_sdk), which can't be had: only what AJWLogin uses.
package oicq.wlogin_sdk.tools;

/**
 * Result codes handed to the WtloginHelper callbacks.
 */
public class util {
	public static final int S_SUCCESS = 0;
	// The account must type the code from a picture (GetPictureData) before it signs in; a wrong
	// code gives it again.
	public static final int S_GET_IMAGE = 2;
}
