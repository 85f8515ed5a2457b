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
 * 荣誉对比选择游戏：列出用户玩过的游戏，选中后与"Uin"指定的好友对比该游戏的荣誉
 */
public class AJHonorCompareGameSelectActivity extends AJListActivity
{
	private static final int REQUEST_NUM = 10;		//每次请求的游戏数量
	
	private long m_friendUin = -1;					//对比的好友
	private int m_startNum = 0;						//下一页的起始位置
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		SetTitle("选择游戏");
		
		// 好友资料页以"Uin"传入好友
		m_friendUin = getIntent().getLongExtra("Uin", -1);
		
		SetTemplateCells(AJGameListCell.class);
	}
	
	public void DoRequests()
	{
		ClearResources();
		m_startNum = 0;
		
		RequestMyGames();
	}
	
	// 获取我的游戏，一次一页，直到取完
	private void RequestMyGames()
	{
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
		int numGames = (games == null) ? 0 : games.length;
		for(int i = 0; i < numGames; ++i)
		{
			AJGameResource res = new AJGameResource();
			res.m_resourceID = games[i].dwGameId;
			res.m_gameName = games[i].szGameName;
			res.m_gameCompany = games[i].szPubTrade;
			res.m_gameIconURL = games[i].szLogoUrl;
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
			emptyResource.m_emptyDesc = "你还没有玩过游戏，无法对比荣誉";
			AddResouce(emptyResource);
		}
		
		Reload();
		ResponseArrived();
	}
	
	protected void OnCellClick(AJResource resource, int cellIndex)
	{
		if(resource.getClass() == AJGameResource.class)
		{
			AJGameResource gameRes = (AJGameResource)resource;
			
			Bundle bundle = new Bundle();
			bundle.putLong("appID", gameRes.m_resourceID);
			bundle.putString("appName", gameRes.m_gameName);
			// 带上好友即为对比模式
			bundle.putLong("Uin", m_friendUin);
			
			PushActivity(AJHonorActivity.class, bundle);
		}
	}
}
