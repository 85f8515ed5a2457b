/*
 * Lists the games the user has played, fetching them page by page before showing anything.
 * DoRequests resets the list and offset. Each page's handler appends its games and either requests
 * the next page or, after the last one, adds an empty-state row if needed and reloads. Subclasses
 * can change the title, empty text and the screen opened for a chosen game through the protected
 * hooks.
 */
package com.welvaRen.ui;

import android.os.Bundle;

import com.welvaRen.AppleJuice;
import com.welvaRen.common.resources.AJGameResource;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TBaseGameInfo;
import com.welvaRen.network.protocol.TIgamePlusGetTagRes;
import com.welvaRen.network.requests.AJGameRequest;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.ui.cells.AJEmptyContentResource;
import com.welvaRen.ui.cells.AJGameListCell;
import com.welvaRen.ui.common.AJListActivity;
import com.welvaRen.ui.common.AJResource;

import java.util.HashMap;

/**
 * 排行标签页（tabIndex 3）：列出用户玩过的游戏，选中后进入该游戏的排行榜
 */
public class AJGameRankSelectActivity extends AJListActivity
{
	private static final int REQUEST_NUM = 10;		//每次请求的游戏数量
	
	private int m_startNum = 0;						//下一页的起始位置
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		SetTitle(GetPickerTitle());
		
		SetTemplateCells(AJGameListCell.class);
	}
	
	public void DoRequests()
	{
		// Clearing first keeps a refresh from appending to the previous list.
		ClearResources();
		m_startNum = 0;
		
		RequestMyGames();
	}
	
	// 获取我的游戏，一次一页，直到取完
	private void RequestMyGames()
	{
		// Each page is its own BeginRequest and response cycle.
		BeginRequest(1);
		AddRequest(AJGameRequest.RequestGameListByTag(AppleJuice.GetInstance().m_Uin,
													   m_startNum,
													   REQUEST_NUM,
													   new IRequestCallBack()
		{
			public void RequestFinished(HashMap<String, Object> retMap)
			{
				HandleGetMyGames(retMap);
			}
		}));
	}
	
	private void HandleGetMyGames(HashMap<String, Object> retMap)
	{
		TIgamePlusGetTagRes stGetTagRes = new TIgamePlusGetTagRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetTagRes);
		if(ret != 0)
		{
			RequestFailed(ret);
			return;
		}
		
		TBaseGameInfo[] games = stGetTagRes.astGameInfoArray;
		// A null array is treated as an empty page.
		int numGames = (games == null) ? 0 : games.length;
		for(int i = 0; i < numGames; ++i)
		{
			AJGameResource res = new AJGameResource();
			res.m_resourceID = games[i].dwGameId;
			res.m_gameName = games[i].szGameName;
			res.m_gameCompany = games[i].szPubTrade;
			res.m_gameIconURL = games[i].szLogoUrl;
			// Any non-zero iRankFlag marks the game as having a ranking.
			res.m_hasRank = (games[i].iRankFlag != 0);
			
			AddResouce(res);
		}
		m_startNum += numGames;
		
		// 还有未取到的游戏则继续请求下一页
		if(numGames > 0 && m_startNum < stGetTagRes.iGameTotal)
		{
			RequestMyGames();
			return;
		}
		
		if(m_resouces.size() == 0)
		{
			AJEmptyContentResource emptyResource = new AJEmptyContentResource();
			emptyResource.m_emptyDesc = GetEmptyDesc();
			AddResouce(emptyResource);
		}
		
		// Reload and ResponseArrived run only after the last page, so the list appears once,
		// complete.
		Reload();
		ResponseArrived();
	}
	
	protected String GetPickerTitle()
	{
		return "排行榜";
	}
	
	protected String GetEmptyDesc()
	{
		return "你还没有玩过游戏哦，赶紧去游戏中心看看吧!";
	}
	
	// 选中游戏后打开的界面，bundle中已有appID和appName
	protected void OpenGame(Bundle bundle)
	{
		// 从排行标签页进入，排行页会保存和恢复自己的状态
		bundle.putBoolean("isTabBar", true);
		
		PushActivity(AJRankActivity.class, bundle);
	}
	
	protected void OnCellClick(AJResource resource, int cellIndex)
	{
		// An exact class match, so the empty-content row and any other resource type ignore
		// clicks.
		if(resource.getClass() == AJGameResource.class)
		{
			AJGameResource gameRes = (AJGameResource)resource;
			
			Bundle bundle = new Bundle();
			bundle.putLong("appID", gameRes.m_resourceID);
			bundle.putString("appName", gameRes.m_gameName);
			OpenGame(bundle);
		}
	}
}
