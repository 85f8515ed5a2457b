/*
 * Holds records filled while SAX-parsing game XML; the handler writes the package-private fields
 * directly and callers read them through the getters.
 */
package com.welvaRen.saxml;

/**
 * SAX解析得到的数据记录
 */
public class AJSaxData {

	/**
	 * 游戏信息(AJGAMEINFO)，子元素名与字段名相同
	 */
	public static class AJGameInfo {
		String sAppName;
		String sPubTrade;
		String sRemark;
		String sLlogourl;

		public String getsAppName() {
			return sAppName;
		}

		public String getsPubTrade() {
			return sPubTrade;
		}

		public String getsRemark() {
			return sRemark;
		}

		public String getsLlogourl() {
			return sLlogourl;
		}
	}
}
