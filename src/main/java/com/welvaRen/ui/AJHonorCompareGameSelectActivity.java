/*
 * Reuses the AJGameRankSelectActivity game picker with its own title and empty text, and opens
 * AJHonorActivity in compare mode for the chosen game and the stored friend.
 */
package com.welvaRen.ui;

import android.os.Bundle;

/**
 * 荣誉对比选择游戏：列出用户玩过的游戏，选中后与"Uin"指定的好友对比该游戏的荣誉
 */
public class AJHonorCompareGameSelectActivity extends AJGameRankSelectActivity
{
	private long m_friendUin = -1;					//对比的好友
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// 好友资料页以"Uin"传入好友
		m_friendUin = getIntent().getLongExtra("Uin", -1);
		
		super.onCreate(savedInstanceState);
	}
	
	protected String GetPickerTitle()
	{
		return "选择游戏";
	}
	
	protected String GetEmptyDesc()
	{
		return "你还没有玩过游戏，无法对比荣誉";
	}
	
	protected void OpenGame(Bundle bundle)
	{
		// 带上好友即为对比模式
		bundle.putLong("Uin", m_friendUin);
		
		PushActivity(AJHonorActivity.class, bundle);
	}
}
