/*
 * Shows a friend's profile and the games they played recently, for the id passed in the launch
 * extras under uin. onCreate reads the id and adds an info view with empty values. DoRequests then
 * starts a profile request and a game-list request, and each callback either reports failure or
 * fills its part of m_contentLayout. The game-list title and list views are kept in fields, so a
 * later response replaces them instead of stacking duplicates below the info view.
 */
package com.welvaRen.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaRen.customItem.AJFriendProfileGameListView;
import com.welvaRen.customItem.AJFriendProfileInfoView;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TBaseGameInfo;
import com.welvaRen.network.protocol.TIgamePlusGetProfileRes;
import com.welvaRen.network.protocol.TIgamePlusGetTagRes;
import com.welvaRen.network.requests.AJFriendRequest;
import com.welvaRen.network.requests.AJGameRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

import java.util.HashMap;

public class AJFriendProfileActivity extends AJActivity {

	private AJFriendProfileInfoView m_ajFriendInfoView = null;
	private LinearLayout m_contentLayout = null;
	private TextView m_tvGameListTitle = null;
	private View m_viewGameList = null;
	
	private long m_friendId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_friend_profile"));
		SetTitle("好友资料");
		SetFriendId();
		InitWidgets();
	}

	private void SetFriendId()
	{
		// -1 marks a missing id, and DoRequests then sends nothing.
		m_friendId = -1;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null)
			m_friendId = bundle.getLong("uin", -1);
	}
	
	private void InitWidgets()
	{
		m_contentLayout = (LinearLayout) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_friend_profile_relativelayout_content"));
		InitFriendInfoView();
	}
	
	private void InitFriendInfoView()
	{
		// The view starts with empty values and -1 as its id. HandleGetFriendProfile fills it once
		// the profile arrives.
		m_ajFriendInfoView = new AJFriendProfileInfoView(this, null, null, 0, 0, -1);
		View view = m_ajFriendInfoView.GetView();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		m_contentLayout.addView(view, lp);
	}
	
	@Override
	public void DoRequests() 
	{
		if (m_friendId == -1)
			return;
		
		// The count of two matches the two requests added below, one per callback.
		BeginRequest(2);
		
		AddRequest(AJFriendRequest.RequestUserProfile(m_friendId, new IRequestCallBack()
		{
			public void RequestFinished(HashMap<String, Object> retMap)
			{
				HandleGetFriendProfile(retMap);
			}
		}));
		
		AddRequest(AJGameRequest.RequestGameListByTag(m_friendId,
													   0,
													   3, 
													   new IRequestCallBack()
		{
			public void RequestFinished(HashMap<String, Object> retMap)
			{
				HandleGetFriendGameList(retMap);
			}
		}));
	}
	
	private void HandleGetFriendProfile(HashMap<String, Object> retMap)
	{
		TIgamePlusGetProfileRes friendInfoRes = new TIgamePlusGetProfileRes();
		Integer ret = AJNetworkUtils.ProccessRetMap(retMap, friendInfoRes);
		// A return of 10092646 is accepted like 0, and the view is still filled from the parsed
		// response. Any other non-zero code fails the request.
		if (ret != 0 && ret != 10092646) 
		{
			RequestFailed(ret);
		}
		else
		{
			ResponseArrived();
			m_ajFriendInfoView.UpdateFriendInfo(friendInfoRes.stUserInfo.szLogourl, friendInfoRes.stUserInfo.szName, friendInfoRes.iLevel, friendInfoRes.iHonor, m_friendId);
		}
	}
	
	private void HandleGetFriendGameList(HashMap<String, Object> retMap)
	{
		TIgamePlusGetTagRes friendGameRes = new TIgamePlusGetTagRes();
		Integer ret = AJNetworkUtils.ProccessRetMap(retMap, friendGameRes);
		// Unlike the profile reply, only 0 counts as success here.
		if (ret != 0) 
		{
			RequestFailed(ret);
		}
		else
		{
			ResponseArrived();
			ShowFriendGameList(friendGameRes.astGameInfoArray);
		}
	}
	
	private void ShowFriendGameList(TBaseGameInfo[] friendGameInfoList)
	{
		// A null array leaves the screen as it is, with neither title nor list.
		if(friendGameInfoList == null)
			return;
		
		if (friendGameInfoList.length > 0)
		{
			// The title is appended before the new list, so the final order is title and then
			// games. For example, on a second response with two games, the old title is removed
			// and re-added, the old list is removed, and a two-row list is added under the new
			// title.
			InitGameListTitle("最近玩过");
			
			if (m_viewGameList != null) {
				m_contentLayout.removeView(m_viewGameList);
			}
			
			Log.d("AJFriendProfileActivity", "game count = " + friendGameInfoList.length);
			// Five parallel arrays share index i, and entry i of each describes game i. Each game
			// gets its logo from the local image cache, its URL, id, name and the same arrow icon.
			Bitmap[] bitmapHeadList = new Bitmap[friendGameInfoList.length];
			String[] sHeadUrlList = new String[friendGameInfoList.length];
			long[] lIdList = new long[friendGameInfoList.length];
			String[] sNameList = new String[friendGameInfoList.length];
			int[] iIconList = new int[friendGameInfoList.length];
			int iIcon = AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_detail_arrow");
			for (int i = 0; i < friendGameInfoList.length; i++) {
				bitmapHeadList[i] = AJImageTools.getLocalBitmapImage(friendGameInfoList[i].szLogoUrl, friendGameInfoList[i].dwGameId, (byte)1);
				sHeadUrlList[i] = friendGameInfoList[i].szLogoUrl;
				lIdList[i] = friendGameInfoList[i].dwGameId;
				sNameList[i] = friendGameInfoList[i].szGameName;
				iIconList[i] = iIcon;
			}
			
			AJFriendProfileGameListView ajFriendProfileGameListView = new AJFriendProfileGameListView(this, bitmapHeadList, sHeadUrlList, lIdList, sNameList, iIconList, 3);
			View view = ajFriendProfileGameListView.GetView();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 5, 0, 0);
			m_contentLayout.addView(view, lp);
			m_viewGameList = view;
		}
		else
		{
			// The list of an earlier response goes too, so no stale games stay above this title.
			if (m_viewGameList != null) {
				m_contentLayout.removeView(m_viewGameList);
			}
			InitGameListTitle("没有最近玩过的游戏");
		}
	}
	
	private void InitGameListTitle(String title)
	{
		if (m_tvGameListTitle != null) {
			// Removing the previous title first keeps at most one title on screen. The new one is
			// always appended at the end of the layout.
			m_contentLayout.removeView(m_tvGameListTitle);
		}
		LinearLayout.LayoutParams lp;
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 0, 0);
		TextView viewGameListTitle = new TextView(this);
		viewGameListTitle.setText(title);
		// The text is opaque colour 0xff425128 with a thin white shadow offset one pixel left and
		// one pixel down.
		viewGameListTitle.setTextColor(0xff425128);
		viewGameListTitle.setTextSize(18);
		viewGameListTitle.setShadowLayer(0.5f, -1.0f, 1.0f, Color.WHITE);
		m_contentLayout.addView(viewGameListTitle, lp);
		m_tvGameListTitle = viewGameListTitle;
	}
}
