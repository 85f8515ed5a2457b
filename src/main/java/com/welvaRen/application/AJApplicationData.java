/*
 * Holds one application's display, download and version fields; canDown starts true and needUpdate
 * starts false.
 */
package com.welvaRen.application;

public class AJApplicationData{
	public String m_appName = null;
	public String m_appDownUrl = null;
	public String m_iconUrl = null;
	public long  gameId = 0;
	public String m_appAppUri = null;
	public String m_packageName = null;
	public int m_appVersion = 0;
	public boolean canDown = true;
	public boolean needUpdate = false;
}
