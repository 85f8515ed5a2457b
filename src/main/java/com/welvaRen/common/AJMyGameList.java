/*
 * Keeps one lazily created instance whose Reset clears the static AJGame.m_myGameaJTBaseGameInfo
 * field, so the next read of my games fetches them again.
 */
package com.welvaRen.common;

import com.welvaRen.ui.AJGame;

/**
 * Owner of the "my games" cache that the games screens keep in AJGame.
 */
public class AJMyGameList {
	
	private static AJMyGameList s_instance = null;
	
	public static AJMyGameList GetInstance()
	{
		if (s_instance == null)
		{
			s_instance = new AJMyGameList();
		}
		return s_instance;
	}
	
	/**
	 * Drops the cached list, so the next account's games are fetched again instead of the
	 * previous account's being shown.
	 */
	public void Reset()
	{
		AJGame.m_myGameaJTBaseGameInfo = null;
	}
}
