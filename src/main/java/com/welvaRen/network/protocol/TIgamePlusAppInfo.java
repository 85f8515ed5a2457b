/*
 * Detailed app record with names, main and sub types, developer and publisher, rating, publish and
 * modify times, size, screens, platform, language, store, logos, web links, version and remark.
 * All data sits in public fields, and Pack and UnPack are native, so the byte layout is set
 * outside Java.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusAppInfo  implements IPackUnPack {
	public  long dwAppId;
	public  String szAppName  ;
	public  String szChName  ;
	public  String szEngName  ;
	public  int iMainType  ;
	public  int iSubType  ;
	public  String szDevTrade  ;
	public  String szPubTrade   ;
	public  float fRating   ;
	public  long dwPubTime  ;
	public  long dwModifyTime  ;
	public  int iAppSize  ;
	public  String szAppScreen  ;
	public  String szRunPlat  ;
	public  String szLanguage  ;
	public  String szAppStore  ;
	public  String szScreenDes   ;
	public  String szBlogourl    ;
	public  String szLlogourl    ;
	public  String szOffWeb    ;
	public  String szDownWeb    ;
	public  String szAppVer    ;
	public  String szRemark    ;
	
	@Override
	public native int UnPack(byte[] buffer);
	
	@Override
	public native byte[] Pack();
}
