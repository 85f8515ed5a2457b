/*
 * Callback that receives the index of the tab that was tapped.
 */
package com.welvaRen.ui.common;

/**
 * AJScollTabBar的点击回调
 */
public interface ITabScrollCallBack {
	public void OnClickTabBar(int index);
}
