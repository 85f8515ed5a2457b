/*
 * Receives the zero-based page index that AJAppScroll settles on.
 */
package com.welvaRen.application;

/**
 * AJAppScroll翻页时通知页码
 */
public interface AJPageChangeInterface {
	public void setIndexChange(int currentIndex);
}
