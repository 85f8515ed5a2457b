/*
 * Shows the ranking lists of one app, chosen by the appID intent extra, with one tab per rank type
 * from a fetched rank configuration and a two-button switch between a friend view and a global
 * view. DoRequests first fetches the configuration; a configuration with no ranks replaces the
 * list with one empty-content row and removes the tab bar, and otherwise the tab bar is rebuilt
 * and selection goes through UpdateSelectRank. Friend replies are cached per tab in
 * m_friendsRanksInfoMap, while global ranks keep a per-tab GlobalRankInfo that first learns the
 * total and the user's position and then gathers pages of 20 rows. Each reply's requestID is
 * looked up in m_requestSelectMap to find the tab that asked for it. m_requestState tells
 * DoRequests which step to run, and a tab-bar-hosted instance that stops in REQUEST_SUCCESS saves
 * its state into a static map, which the next first appearance for the same app reloads.
 */
package com.welvaRen.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.common.AJNotificationDefines;
import com.welvaRen.common.AJUserFriendList;
import com.welvaRen.common.resources.AJFriendListResource;
import com.welvaRen.customItem.AJGameTopButtonItem;
import com.welvaRen.network.AJCmdIDs;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetAppInfoRes;
import com.welvaRen.network.protocol.TIgamePlusGetFriendRankRes;
import com.welvaRen.network.protocol.TIgamePlusGetRankCfgReq;
import com.welvaRen.network.protocol.TIgamePlusGetRankCfgRes;
import com.welvaRen.network.protocol.TIgamePlusGetTopTotalRankRes;
import com.welvaRen.network.protocol.TIgamePlusGetTotalRankRes;
import com.welvaRen.network.protocol.TIgamePlusRankInfo;
import com.welvaRen.network.requests.AJGameRequest;
import com.welvaRen.network.requests.AJRankRequest;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJNotification;
import com.welvaRen.tools.AJNotificationCenter;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.cells.AJEmptyContentResource;
import com.welvaRen.ui.cells.AJLoadMoreCell;
import com.welvaRen.ui.cells.AJLoadMoreResource;
import com.welvaRen.ui.cells.AJRankCell;
import com.welvaRen.ui.cells.AJRankResource;
import com.welvaRen.ui.common.AJListActivity;
import com.welvaRen.ui.common.AJResource;
import com.welvaRen.ui.common.AJScollTabBar;
import com.welvaRen.ui.common.ITabScrollCallBack;

import java.util.HashMap;
import java.util.Vector;

public class AJRankActivity extends AJListActivity implements ITabScrollCallBack{
	/**
	 * Per-tab state of the global view. numTotal of -1 means the total and the user's position are
	 * not fetched yet. numLoaded counts rows received over all pages, and the next page starts at
	 * numLoaded+1. m_isLoading blocks a second page request while one is outstanding. m_resources
	 * holds the rows of every page received, in arrival order.
	 */
	private static class GlobalRankInfo{
		int numLoaded;
		int numTotal;
		int userRank;
		boolean m_isLoading;
		Vector<AJRankResource> m_resources;
		GlobalRankInfo(){
			numLoaded = 0;
			numTotal = -1;
			userRank = 0;
			m_isLoading = false;
			m_resources = new Vector<AJRankResource>();
			
		}
	}
	
	/**
	 * Step DoRequests takes: REQUEST_RANK fetches the configuration, REQUEST_FRIENDSRANK reruns
	 * selection for the current tab and view (set for both friend and global fetches), and
	 * REQUEST_SUCCESS does nothing; state is saved only in REQUEST_SUCCESS.
	 */
	public enum RequestState{
		REQUEST_RANK,
		REQUEST_FRIENDSRANK,
		REQUEST_SUCCESS,
	}

	/**
	 * Lets the list view's layout rule place the list below the tab bar.
	 */
	private static final int SCROLL_TABBAR_ID = 133144576;
	
	/**
	 * Static, so it outlives this instance: written in onStop and read in ActivityFirstAppear of a
	 * later instance.
	 */
	private static HashMap<String, Object> m_saveDataMap = null;

	private int m_selectGameIndex = -1;
	/**
	 * Index into m_curRankCfg.astRankArray and key of the three per-tab maps; -1 means no tab
	 * chosen, so any index, including 0, counts as a change in OnClickTabBar.
	 */
	private int m_selectRankIndex = -1;

	private TIgamePlusGetRankCfgRes m_curRankCfg = null;

	private AJScollTabBar m_rankTabBar = null;
	private HashMap<Integer, TIgamePlusGetFriendRankRes> m_friendsRanksInfoMap = new HashMap<Integer, TIgamePlusGetFriendRankRes>();
	private HashMap<Integer, GlobalRankInfo> m_globalRankInfoMap = new HashMap<Integer, GlobalRankInfo>();
	/**
	 * Request id returned by AJRankRequest mapped to the tab selected when the request was sent.
	 */
	private HashMap<Integer, Integer> m_requestSelectMap = new HashMap<Integer, Integer>();
	private RequestState m_requestState = RequestState.REQUEST_RANK;
	/**
	 * True while the tab bar is detached because the configuration had no ranks; a saved state
	 * with it true is not restored.
	 */
	private boolean m_scrollViewRemoved = false;
	private TextView m_rankValueTextView = null;
	private TextView m_gameNameTextView = null;
	
	private long m_appID = 0;
	/**
	 * False for the friend view, true for the global view; changed only by the two switch buttons.
	 */
	private boolean m_globalRank = false;
	private AJGameTopButtonItem m_switchView = null;
	

	/**
	 * Expects a map filled by Save: the unboxing casts need every key present. Global pages are
	 * not part of the saved state, and this always ends in the friend view, where a cached reply
	 * for the restored tab is shown without a request.
	 */
	public void Load(HashMap<String, Object> dataMap){	
		m_selectGameIndex = (Integer) dataMap.get("m_selectGameIndex");
		m_selectRankIndex = (Integer) dataMap.get("m_selectRankIndex");
		m_curRankCfg = (TIgamePlusGetRankCfgRes)dataMap.get("m_curRankCfg");
		m_friendsRanksInfoMap = (HashMap<Integer, TIgamePlusGetFriendRankRes>) dataMap.get("m_friendsRanksInfoMap");
		m_requestState = (RequestState) dataMap.get("m_requestState");
		m_scrollViewRemoved = (Boolean) dataMap.get("m_scrollViewRemoved");

		UpdateGameTitleView();
		UpdateRankTabBar(m_selectRankIndex);
		
		SelectFriendRank();
	}
		
	/**
	 * m_appID is stored so ActivityFirstAppear can restore only the app this state belongs to.
	 */
	public void Save(HashMap<String, Object> dataMap){
		dataMap.put("m_selectGameIndex", m_selectGameIndex);
		dataMap.put("m_selectRankIndex", m_selectRankIndex);
		dataMap.put("m_curRankCfg", m_curRankCfg);
		dataMap.put("m_friendsRanksInfoMap", m_friendsRanksInfoMap);
		dataMap.put("m_requestState", m_requestState);
		dataMap.put("m_scrollViewRemoved", m_scrollViewRemoved);
		dataMap.put("m_appID", m_appID);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 0 when the extra is absent; used as the game id in every request and to match saved
		// state.
		m_appID = getIntent().getLongExtra("appID", 0);
	
		CreateGameButton();
		CreateRankTabBar();
		CreateBottomBar();
		SetTemplateCells(AJRankCell.class);
		
		m_numExtraEmptyCells = 1;
	}
	
	@Override
	public void ActivityFirstAppear(){
		boolean isInTabBar = getIntent().getBooleanExtra("isTabBar", false);
		// The saved state is of one game only, and one without rank types has no tab to select:
		// those screens start afresh.
		if (m_saveDataMap!=null && isInTabBar && m_saveDataMap.get("m_appID").equals(m_appID)
				&& !(Boolean)m_saveDataMap.get("m_scrollViewRemoved")){
			Load(m_saveDataMap);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The observer is removed in onStop, so friend-list updates only reach a started screen;
		// the method name passed here must match HandleFriendListUpdated.
		AJNotificationCenter.DefaultCenter().AddObserver(AJNotificationDefines.NotificationFriendListUpdated, this, "HandleFriendListUpdated");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AJNotificationCenter.DefaultCenter().RemoveObserver(this);
		
		boolean isInTabBar = getIntent().getBooleanExtra("isTabBar", false);
		// Only a fully shown result is kept; in any other state the map saved earlier stays as it
		// was.
		if (m_requestState==RequestState.REQUEST_SUCCESS && isInTabBar){
			m_saveDataMap = new HashMap<String, Object>();
			Save(m_saveDataMap);
		}
	}
	
	private void CreateRankTabBar(){
		m_rankTabBar = new AJScollTabBar(this);
		// Tab taps arrive in OnClickTabBar through this delegate.
		m_rankTabBar.SetDelegate(this);
		m_rankTabBar.setId(SCROLL_TABBAR_ID);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		m_contentView.addView(m_rankTabBar, lp);
		
		// The list view's own layout params are changed in place, and requestLayout applies the
		// new rule.
		lp = (RelativeLayout.LayoutParams) m_listView.getLayoutParams();
		lp.addRule(RelativeLayout.BELOW, SCROLL_TABBAR_ID);
		
		m_contentView.requestLayout();	
	}
	
	private void CreateGameButton(){
		m_switchView = new AJGameTopButtonItem(this, "好友排行", "总排行", (byte)0);
		// Each button acts only when the view actually changes, so tapping the current view does
		// not clear and refetch the list.
		m_switchView.getLeftButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (m_globalRank){
					m_globalRank = false;
					UpdateSelectRank();
				}
			}
		});
		
		m_switchView.getRightButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!m_globalRank){
					m_globalRank = true;
					UpdateSelectRank();
				}
			}
		});
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		m_switchView.getView().setLayoutParams(lp);
		
		SetTitleView(m_switchView.getView());
	}
	
	private void CreateBottomBar(){
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View bottomBar = layoutInflater.inflate(AJTools.GetLayoutByName("aj_rank_bottom_bar"), null);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		m_contentView.addView(bottomBar, lp);
		
		// A view with a click listener is clickable and consumes touches, so taps on the bar are
		// not passed to what lies beneath it.
		bottomBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}	
		});
		
		m_rankValueTextView = (TextView)bottomBar.findViewById(AJTools.GetIDByName("aj_rank_rankValue"));
		m_gameNameTextView = (TextView)bottomBar.findViewById(AJTools.GetIDByName("aj_rank_gameName"));
		
		String appName = getIntent().getStringExtra("appName");
		if (m_gameNameTextView != null){
			m_gameNameTextView.setText(appName);
		}
		// A null or empty name from the intent falls back to the app info request; a non-empty
		// name is shown without a request.
		if (appName == null || appName.length()==0){
			// no name passed in, ask the server for the app info
			AJGameRequest.RequestAppInfo(m_appID, new IRequestCallBack(){
				@Override
				public void RequestFinished(HashMap<String, Object> retMap) {
					HandleGetPlayingGame(retMap);
				}
			});
		}
	}
	
	/**
	 * On success the name goes to the label and to AppleJuice's m_gameName; any nonzero code goes
	 * to RequestFailed.
	 */
	private void HandleGetPlayingGame(HashMap<String, Object> retMap){
		TIgamePlusGetAppInfoRes stGetAppInfoRes = new TIgamePlusGetAppInfoRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetAppInfoRes);
		if (ret != 0){
			RequestFailed(ret);
		}
		else{
			if (m_gameNameTextView != null){
				m_gameNameTextView.setText(stGetAppInfoRes.stAppInfo.szAppName);
			}
			AppleJuice.GetInstance().m_gameName = stGetAppInfoRes.stAppInfo.szAppName;
		}
	}
	
	/**
	 * Clears the list, then fills it or starts a request for the selected tab in the current view.
	 * Selection is skipped when no configuration is held or it has no ranks. When nothing was
	 * added, for example while a request is outstanding, Reload redraws the list empty. The list
	 * then scrolls back to the top.
	 */
	private void UpdateSelectRank(){
		ClearResources();
		
		if (m_curRankCfg!=null && m_curRankCfg.iRankNum>0){
			if(!m_globalRank)
				SelectFriendRank();
			else
				SelectGlobalRank();
		}
		
		if (m_resouces.size()==0){
			Reload();
		}
		
		m_listView.setSelection(0);
	}
	
	@Override
	public void DoRequests(){
		// A configuration failure leaves REQUEST_RANK, so the next call fetches it again.
		if (m_requestState == RequestState.REQUEST_RANK){
			RequestRankCfg();
		}
		else if(m_requestState == RequestState.REQUEST_FRIENDSRANK){
			UpdateSelectRank();
		}
	}
	
	@Override
	public void OnClickTabBar(int index){
		// A tap on the tab already selected is ignored.
		if (m_selectRankIndex != index){
			m_selectRankIndex = index;
			
			UpdateSelectRank();
		}
	}

	
	private void RequestRankCfg(){
		// Set before sending, so any call to DoRequests before a successful reply repeats this
		// fetch.
		m_requestState = RequestState.REQUEST_RANK;
		
		BeginRequest(1);
		// The view switch stays off until HandleGetGameRankCfg runs, whether the reply succeeds or
		// fails.
		m_switchView.EnableSwitch(false);
		
		TIgamePlusGetRankCfgReq stGetRankCfgReq = new TIgamePlusGetRankCfgReq();
		stGetRankCfgReq.dwGameId = m_appID;
		byte[] buffer = stGetRankCfgReq.Pack();
		AJTconndService.GetInstance().SendCrsMsg(AJCmdIDs.IGAMEPLUS_GET_RANK_CFG_REQ, buffer, new IRequestCallBack(){
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleGetGameRankCfg(retMap);
			}
		});
	}
	
	private void HandleGetGameRankCfg(HashMap<String, Object> retMap){
		m_switchView.EnableSwitch(true);
		
		TIgamePlusGetRankCfgRes stGetRankCfgRes = new TIgamePlusGetRankCfgRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetRankCfgRes);
		if (ret != 0){
			RequestFailed(ret);
		}
		else{
			// Tab indexes belong to the new configuration, so the selection and the cached friend
			// replies are dropped.
			m_selectRankIndex = -1;
			m_curRankCfg = stGetRankCfgRes;
			m_friendsRanksInfoMap.clear();
			
			// With no ranks the state becomes REQUEST_SUCCESS at once, so DoRequests asks for
			// nothing more.
			if (m_curRankCfg.iRankNum==0){
				ResponseArrived();
				
				m_scrollViewRemoved = true;
				m_contentView.removeView(m_rankTabBar);
				
				AJEmptyContentResource res = new AJEmptyContentResource();
				res.m_emptyDesc = "暂无排行，敬请期待！";
				ClearResources();
				AddResouce(res);
				Reload();
				m_requestState = RequestState.REQUEST_SUCCESS;
			}
			else{
				ResponseArrived(false);
				
				if (m_scrollViewRemoved){
					m_scrollViewRemoved = false;
					m_contentView.addView(m_rankTabBar);
				}
				
				// A negative default is clamped, e.g. -1 selects tab 0.
				int selectRankIndex = m_curRankCfg.iDefalut;
				if (selectRankIndex<0)
					selectRankIndex = 0;
				
				UpdateRankTabBar(selectRankIndex);
			}
		}
	}
	
	/**
	 * Buttons are added in configuration order, so button i stands for astRankArray[i]; needs
	 * m_curRankCfg set.
	 */
	private void UpdateRankTabBar(int selectIndex){
		m_rankTabBar.ClearAllButtons();
		for(int i=0; i<m_curRankCfg.astRankArray.length; i++){
			m_rankTabBar.AddTabButton(m_curRankCfg.astRankArray[i].szRankName);
		}
		
		m_rankTabBar.SetSelectIndex(selectIndex);
	}
	
	private void UpdateGameTitleView(){
		
	}
	
	/**
	 * A cached reply for the tab is shown at once; otherwise the tab's dwRankId is requested for
	 * the current user, and REQUEST_FRIENDSRANK makes a later DoRequests rerun the selection.
	 */
	private void SelectFriendRank(){
		TIgamePlusGetFriendRankRes stGetFriendRankRes = m_friendsRanksInfoMap.get(Integer.valueOf(m_selectRankIndex));
		if (stGetFriendRankRes!=null){
			UpdateFriendsRank(stGetFriendRankRes);
			m_requestState = RequestState.REQUEST_SUCCESS;
		}
		else{
			BeginRequest(1);
			m_switchView.EnableSwitch(false);
			
			long rankID = m_curRankCfg.astRankArray[m_selectRankIndex].dwRankId;
			int requestID = AJRankRequest.RequestFriendsRank(AppleJuice.GetInstance().m_Uin, m_appID, rankID, new IRequestCallBack(){
				@Override
				public void RequestFinished(HashMap<String, Object> retMap) {
					HandleGetFriendsRankRes(retMap);
				}
			});
			// remember which tab issued this request
			m_requestSelectMap.put(Integer.valueOf(requestID), Integer.valueOf(m_selectRankIndex));
			m_requestState = RequestState.REQUEST_FRIENDSRANK;
		}
		
	}
	
	private void SelectGlobalRank(){
		GlobalRankInfo rankInfo = m_globalRankInfoMap.get(Integer.valueOf(m_selectRankIndex));
		if (rankInfo == null){
			rankInfo = new GlobalRankInfo();
			// Created on first visit to the tab, so later lookups for this index find an entry.
			m_globalRankInfoMap.put(Integer.valueOf(m_selectRankIndex), rankInfo);
		}
		m_requestState = RequestState.REQUEST_FRIENDSRANK;

		// numTotal below zero means the total has never been fetched. numLoaded of zero means no
		// page is held yet. Anything else is served from the per-tab cache without a request.
		// As on the friend path, the switch stays off until the reply arrives.
		if (rankInfo.numTotal<0){
			m_switchView.EnableSwitch(false);
			RequestTotalRank();
		}
		else if(rankInfo.numLoaded==0){
			m_switchView.EnableSwitch(false);
			RequestTopTotalRank();
		}
		else{
			m_requestState = RequestState.REQUEST_SUCCESS;
			UpdateGlobalRankInfo();
			// The list shown before came from another tab or view, so its cell classes are
			// renumbered here even when more than one page is held (a load-more row among them).
			Reload();
		}
	}
	
	/**
	 * Fetches the rank total and the user's own position; a successful reply goes on to the first
	 * page.
	 */
	private void RequestTotalRank(){
		BeginRequest(1);
		
		long rankID = m_curRankCfg.astRankArray[m_selectRankIndex].dwRankId;
		AJRankRequest.RequestTotalRank(AppleJuice.GetInstance().m_Uin, m_appID, rankID, new IRequestCallBack(){
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleGetTotalRank(retMap);
			}
		});
		
	}
	
	private void RequestTopTotalRank(){
		long rankID = m_curRankCfg.astRankArray[m_selectRankIndex].dwRankId;
		GlobalRankInfo rankInfo = m_globalRankInfoMap.get(Integer.valueOf(m_selectRankIndex));
		if (!rankInfo.m_isLoading){
			// Pages of 20 start at numLoaded+1, e.g. after 40 rows the request asks from 41. While
			// m_isLoading is set no request is sent and no request id is recorded, so repeated
			// load-more taps send one request.
			int requestID = AJRankRequest.RequestTopTotalRank(m_appID, rankID, rankInfo.numLoaded+1, 20, new IRequestCallBack(){
						@Override
						public void RequestFinished(HashMap<String, Object> retMap) {
							HandleGetTopTotalRank(retMap);
						}
			});
			rankInfo.m_isLoading = true;
			// remember which tab issued this request
			m_requestSelectMap.put(Integer.valueOf(requestID), Integer.valueOf(m_selectRankIndex));
		}
	}
	
	/**
	 * On failure the switch is turned back on here; on success it stays off until the page reply
	 * arrives.
	 */
	private void HandleGetTotalRank(HashMap<String, Object> retMap){
		TIgamePlusGetTotalRankRes stGetTotalRankRes = new TIgamePlusGetTotalRankRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetTotalRankRes);
		if (ret != 0){
			m_switchView.EnableSwitch(true);
			RequestFailed(ret);
		}
		else{
			ResponseArrived(false);
			
			// The total is stored for the tab selected when this reply arrives.
			GlobalRankInfo rankInfo = m_globalRankInfoMap.get(Integer.valueOf(m_selectRankIndex));
			rankInfo.numTotal = stGetTotalRankRes.iTotal;
			rankInfo.userRank = stGetTotalRankRes.iOrder;
			
			RequestTopTotalRank();
		}
	}
	
	private void HandleGetTopTotalRank(HashMap<String, Object> retMap){
		m_switchView.EnableSwitch(true);
		
		// The page belongs to the tab that asked for it, which may no longer be the selected one.
		Integer requestID = (Integer) retMap.get("requestID");
		Integer selectIndex = m_requestSelectMap.get(requestID);
		GlobalRankInfo rankInfo = m_globalRankInfoMap.get(selectIndex);
		// Cleared before the result is checked, so a failed page can be asked for again through
		// the load-more row.
		rankInfo.m_isLoading = false;
		TIgamePlusGetTopTotalRankRes stGetTopTotalRankRes = new TIgamePlusGetTopTotalRankRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetTopTotalRankRes);
		if (ret != 0){
			RequestFailed(ret);
		}
		else{
			ResponseArrived();
			
			m_requestState = RequestState.REQUEST_SUCCESS;
			
			if (rankInfo!=null){
				// With a total of 45 and pages of 20, numLoaded goes 20, 40, 45, and the load-more
				// row appears after the first two pages only.
				rankInfo.numLoaded += stGetTopTotalRankRes.iRetNum;
				
				for(int i=0; i<stGetTopTotalRankRes.iRetNum; i++){
					AJRankResource res = new AJRankResource();
					// Rows of unknown users show the uin as text and no image until
					// HandleFriendListUpdated fills them in; global rows never open a profile.
					res.m_resourceID = stGetTopTotalRankRes.astRankValueArray[i].dwUin;
					
					AJFriendListResource friendRes = AJUserFriendList.GetInstance().getFriendByUin(res.m_resourceID);
					if (friendRes!=null){
						res.m_userName = friendRes.m_userName;
						res.m_headImgURL = friendRes.m_headImgURL;
					}
					else{
						res.m_userName = Long.toString(res.m_resourceID);
						res.m_headImgURL = null;
					}
						
					res.m_order = stGetTopTotalRankRes.astRankValueArray[i].iOrder;
					res.m_score = stGetTopTotalRankRes.astRankValueArray[i].iValue;
					res.m_showDetail = false;
					res.m_isEnable = false;
					
					rankInfo.m_resources.add(res);
				}
				
				AJUserFriendList.GetInstance().BatchUpdateUsers();
				
				// The list is redrawn only if that tab is still the selected one, in the overall view.
				if (selectIndex.intValue() == m_selectRankIndex && m_globalRank){
					UpdateGlobalRankInfo();
				}
			}
		}
	}
	
	/**
	 * Rebuilds the list from the tab's cached rows, adding a load-more row while fewer than
	 * numTotal are loaded. The Reload argument is true only while at most one page is held, e.g.
	 * true at 20 rows and false at 40. The label shows the user's position over the total, e.g. 7
	 * and 45 give "7/45".
	 */
	private void UpdateGlobalRankInfo(){
		ClearResources();
		
		GlobalRankInfo rankInfo = m_globalRankInfoMap.get(Integer.valueOf(m_selectRankIndex));
		for(int i=0; i<rankInfo.m_resources.size(); i++){
			AJResource res = rankInfo.m_resources.get(i);
			// The same resource objects as in the cache are added, so changes made to listed rows
			// also change the cached ones.
			AddResouce(res);
		}
		
		if (rankInfo.numLoaded<rankInfo.numTotal){
			AJLoadMoreResource res = new AJLoadMoreResource();
			res.m_staticDesc = "载入更多...";
			res.m_loadingDesc = "正在载入中...";
			res.m_isLoading = false;
			AddResouce(res);
		}
		
		Reload(rankInfo.numLoaded<=20);
		
		m_rankValueTextView.setText(String.format("我的位置 %d/%d", rankInfo.userRank, rankInfo.numTotal));
	}
	
	/**
	 * The row is marked loading and its cell redrawn when a cell is found for the position; the
	 * next page then rebuilds the list, replacing this row.
	 */
	private void LoadMore(AJLoadMoreResource res, int position){
		AJLoadMoreCell cell = (AJLoadMoreCell) GetCellByPosition(position);
		if (cell!=null){
			res.m_isLoading = true;
			cell.UpdateCell();
		}
		
		RequestTopTotalRank();
	}
	
	/**
	 * The switch is turned back on whatever the outcome.
	 */
	private void HandleGetFriendsRankRes(HashMap<String, Object> retMap){	
		m_switchView.EnableSwitch(true);
		
		TIgamePlusGetFriendRankRes stGetFriendRankRes = new TIgamePlusGetFriendRankRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetFriendRankRes);
		if (ret != 0){
			RequestFailed(ret);
		}
		else{
			m_requestState = RequestState.REQUEST_SUCCESS;
			ResponseArrived(true);
			// The result belongs to the tab that asked for it, which may no longer be the selected one;
			// it is shown only on that tab.
			Integer selectIndex = m_requestSelectMap.get((Integer) retMap.get("requestID"));
			// The mapping returns the tab that sent the request, even after the user has moved to
			// another tab.
			if (selectIndex.intValue() == m_selectRankIndex){
				UpdateFriendsRank(stGetFriendRankRes);
			}
			AJUserFriendList.GetInstance().BatchUpdateUsers();
			// Only successful friend results are cached, keyed by the tab that asked for them.
			m_friendsRanksInfoMap.put(selectIndex, stGetFriendRankRes);
		}
	}
	
	/**
	 * Rows follow the reply's order. Only other users' rows open a profile, and only when
	 * m_singlePage is false. userOrder is the index of the user's own row, shown one-based over
	 * the friend count: index 2 of 8 reads "3/8". When no row matches, userOrder keeps its initial
	 * 0.
	 */
	private void UpdateFriendsRank(TIgamePlusGetFriendRankRes stGetFriendRankRes){
		int userOrder = 0;
		long userUin = AppleJuice.GetInstance().m_Uin;
		ClearResources();
		
		for(int i=0; i<stGetFriendRankRes.iRetFrdCnt;i++){
			TIgamePlusRankInfo rankInfo = stGetFriendRankRes.astTRankInfo[i];
			AJRankResource res = new AJRankResource();
			{
				res.m_resourceID = rankInfo.dwUin;
				res.m_score = rankInfo.iValue;
				res.m_order = rankInfo.iOrder;
				res.m_showDetail = (userUin!=rankInfo.dwUin) && (!m_singlePage);
				res.m_isEnable = res.m_showDetail;
				
				if (rankInfo.dwUin==userUin){
					userOrder = i;
				}
			}
			
			AJFriendListResource friendRes = AJUserFriendList.GetInstance().getFriendByUin(rankInfo.dwUin);
			if (friendRes!=null){
				res.m_userName = friendRes.m_userName;
				res.m_headImgURL = friendRes.m_headImgURL;
			}
			else{
				res.m_userName = Long.toString(rankInfo.dwUin);
				res.m_headImgURL = null;
			}
			
			AddResouce(res);
		}
		
		m_rankValueTextView.setText(String.format("我的位置 %d/%d", userOrder+1, stGetFriendRankRes.iRetFrdCnt));
		Reload();
		
	}
	
	/**
	 * Fills only rows that still lack a head image, matching the exact rank resource class so
	 * load-more and empty rows are passed over. The list is redrawn only when some row changed.
	 */
	public void HandleFriendListUpdated(AJNotification notification){
		boolean hasUpdate = false;
		int numUsers = m_resouces.size();
		for(int i=0; i<numUsers; i++){
			if (m_resouces.get(i).getClass() == AJRankResource.class){
				AJRankResource res = (AJRankResource) m_resouces.get(i);
				if (res.m_headImgURL == null){
					AJFriendListResource friendRes = AJUserFriendList.GetInstance().getFriendByUin(res.m_resourceID);
					if (friendRes!=null){
						res.m_userName = friendRes.m_userName;
						res.m_headImgURL = friendRes.m_headImgURL;
						hasUpdate = true;
					}
				}
			}
		}
		
		if (hasUpdate){
			Reload(false);
		}
	}

	/**
	 * A rank row opens the profile of its uin only when m_showDetail is set, which global rows and
	 * the user's own friend row never have.
	 */
	@Override
	protected void OnCellClick(AJResource res, int position) {
		if (res.getClass() == AJLoadMoreResource.class){
			LoadMore((AJLoadMoreResource)res, position);
		}
		else if (res.getClass() == AJRankResource.class && ((AJRankResource)res).m_showDetail){
			Bundle bundle = new Bundle();
			bundle.putLong("uin", res.m_resourceID);
			PushActivity(AJFriendProfileActivity.class, bundle);
		}
	}
	
}
