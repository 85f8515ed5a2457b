/*
 * Builds the home screen. The user row and the current-game row are created in onCreate with
 * placeholder values, and DoRequests then fires five requests whose handlers fill them in. Profile
 * and app-info results are also written back into AppleJuice (user name, head URL, game name),
 * which the click handlers and the next onCreate read. The last-played section is rebuilt on each
 * response, replacing any title and list added before, so repeated DoRequests calls do not stack
 * duplicates.
 */
package com.welvaRen.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.common.AJHonorInfo;
import com.welvaRen.common.AJHonorXmlParser;
import com.welvaRen.customItem.AJHomePageGameItem;
import com.welvaRen.customItem.AJHomePageLastPlayedItem;
import com.welvaRen.customItem.AJHomePagePersonItem;
import com.welvaRen.invitating.AJInvitateFriends;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TBaseGameInfo;
import com.welvaRen.network.protocol.TIgamePlusGetAppInfoRes;
import com.welvaRen.network.protocol.TIgamePlusGetHRFRes;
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

/**
 * 首页：当前用户资料、当前游戏（荣誉、排名、同玩好友）和最近玩过的游戏。
 */
public class AJHomePage extends AJActivity {

	// 最近玩过的游戏最多显示的个数，多于此数时显示"更多"
	private static final int MAX_LAST_PLAYED = 3;

	/**
	 * A vertical container holding, in order, the person row, the game row, the last-played title
	 * and the last-played list.
	 */
	private LinearLayout m_contentLayout;
	private AJHomePagePersonItem m_personItem;
	private AJHomePageGameItem m_gameItem;
	/**
	 * Kept so that a refresh can remove the previous title and list before adding new ones.
	 */
	private TextView m_lastPlayedTitle = null;
	private View m_lastPlayedView = null;

	/**
	 * Copied from AppleJuice once in onCreate; every click handler and request uses this copy.
	 */
	private long m_gameId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view ids are resolved by name from the host game's R class, so the game
		// must ship aj_homepage and aj_homePage_content_linearlayout.
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_homepage"));
		SetTitle("首页");

		// 首页是社区的主界面，游戏管理菜单在这里重新打开
		AJActivity.setCanShowGameManager(true);

		m_gameId = AppleJuice.GetInstance().m_gameID;

		m_contentLayout = (LinearLayout) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_homePage_content_linearlayout"));
		// The person row is added before the game row, which fixes their order in the layout.
		InitPersonItem();
		InitGameItem();
	}

	private void InitPersonItem() {
		String name = AppleJuice.GetInstance().m_userName;
		// Until a profile has loaded, the uin is shown as the name.
		if (name == null) {
			name = Long.toString(AppleJuice.GetInstance().m_Uin);
		}
		m_personItem = new AJHomePagePersonItem(this, null, name, 0, 0, 100, 0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		m_contentLayout.addView(m_personItem.getView(), lp);
	}

	private void InitGameItem() {
		m_gameItem = new AJHomePageGameItem(this, null, AppleJuice.GetInstance().m_gameName, 0, 0, 0, 0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 5 px gap above the game row; the last-played list uses the same gap.
		lp.setMargins(0, 5, 0, 0);
		m_contentLayout.addView(m_gameItem.getView(), lp);

		// The honor, friends and invite screens get only the game id; the rank screen also gets
		// the game name.
		m_gameItem.getHonorView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putLong("appID", m_gameId);
				PushActivity(AJHonorActivity.class, bundle);
			}
		});

		m_gameItem.getRankView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putLong("appID", m_gameId);
				// The name is read at click time, so once HandleGetAppInfo has run, its name is
				// used.
				bundle.putString("appName", AppleJuice.GetInstance().m_gameName);
				PushActivity(AJRankActivity.class, bundle);
			}
		});

		m_gameItem.getFriendsView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putLong("appID", m_gameId);
				PushActivity(AJGameFriendActivity.class, bundle);
			}
		});

		m_gameItem.getGameIntroduction().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putLong("gameId", m_gameId);
				// The install state is worked out at click time by matching the game name against
				// installed app labels, so it reflects installs made since the page opened.
				bundle.putString("installState", AJTools.isInstalledApp(AJHomePage.this, AppleJuice.GetInstance().m_gameName, false));
				PushActivity(AJGameInfo.class, bundle);
			}
		});

		m_gameItem.getButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putLong("appID", m_gameId);
				PushActivity(AJInvitateFriends.class, bundle);
			}
		});
	}

	@Override
	public void DoRequests() {
		long uin = AppleJuice.GetInstance().m_Uin;

		// 用户资料、游戏信息、荣誉、排名与同玩好友、最近玩过
		BeginRequest(5);

		AddRequest(AJFriendRequest.RequestUserProfile(uin, new IRequestCallBack() {
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleGetUserProfile(retMap);
			}
		}));

		AddRequest(AJGameRequest.RequestAppInfo(m_gameId, new IRequestCallBack() {
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleGetAppInfo(retMap);
			}
		}));

		// This request goes through AJHonorInfo and is not passed to AddRequest, but its handler
		// still reports one ResponseArrived or RequestFailed like the others, matching the five
		// announced above.
		AJHonorInfo.GetInstance().RequestHonorInfo(m_gameId, uin, new IRequestCallBack() {
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleHonorInfo(retMap);
			}
		});

		AddRequest(AJFriendRequest.RequestHonorRankFriends(uin, m_gameId, new IRequestCallBack() {
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleGetHRF(retMap);
			}
		}));

		// 多取一个，用来判断是否显示"更多"
		AddRequest(AJGameRequest.RequestGameListByTag(uin, 0, MAX_LAST_PLAYED + 1, new IRequestCallBack() {
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleGetLastPlayed(retMap);
			}
		}));
	}

	private void HandleGetUserProfile(HashMap<String, Object> retMap) {
		TIgamePlusGetProfileRes stGetProfileRes = new TIgamePlusGetProfileRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetProfileRes);
		if (ret != 0) {
			RequestFailed(ret);
		} else {
			// ResponseArrived is reported before the views are updated; on failure nothing is
			// updated and the placeholders stay.
			ResponseArrived();
			// Saved into AppleJuice so the next InitPersonItem shows the real name instead of the
			// uin.
			AppleJuice.GetInstance().m_userName = stGetProfileRes.stUserInfo.szName;
			AppleJuice.GetInstance().m_userHeadURL = stGetProfileRes.stUserInfo.szLogourl;
			m_personItem.notifyAll(AppleJuice.GetInstance().m_Uin, stGetProfileRes.stUserInfo.szName,
					stGetProfileRes.iHonor, stGetProfileRes.iLevel,
					stGetProfileRes.iGradeWeight, stGetProfileRes.iWeightWholeScore,
					stGetProfileRes.stUserInfo.szLogourl, false);
		}
	}

	private void HandleGetAppInfo(HashMap<String, Object> retMap) {
		TIgamePlusGetAppInfoRes stGetAppInfoRes = new TIgamePlusGetAppInfoRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetAppInfoRes);
		if (ret != 0) {
			RequestFailed(ret);
		} else {
			ResponseArrived();
			// 其它页面(同玩好友的邀请、排行)用到当前游戏的名字
			AppleJuice.GetInstance().m_gameName = stGetAppInfoRes.stAppInfo.szAppName;
			m_gameItem.SetGameName(stGetAppInfoRes.stAppInfo.szAppName);
			m_gameItem.SetGameImageURL(stGetAppInfoRes.stAppInfo.szLlogourl, false);
		}
	}

	private void HandleHonorInfo(HashMap<String, Object> retMap) {
		Integer errorNo = (Integer) retMap.get("errorNo");
		// Unlike the other handlers, the mere presence of errorNo means failure, whatever its
		// value.
		if (errorNo != null) {
			RequestFailed(errorNo);
		} else {
			ResponseArrived();
			AJHonorXmlParser.HonorInfo[] honors = (AJHonorXmlParser.HonorInfo[]) retMap.get("honors");
			int numTotalHonors = 0;
			int numUnlockHonors = 0;
			// A null array shows 0 of 0. Example: 10 honors with 3 unlocked gives SetHonorInfo(3,
			// 10).
			if (honors != null) {
				numTotalHonors = honors.length;
				for (int i = 0; i < numTotalHonors; i++) {
					if (honors[i].m_hasUnlocked) {
						numUnlockHonors++;
					}
				}
			}
			m_gameItem.SetHonorInfo(numUnlockHonors, numTotalHonors);
		}
	}

	private void HandleGetHRF(HashMap<String, Object> retMap) {
		TIgamePlusGetHRFRes stGetHRFRes = new TIgamePlusGetHRFRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetHRFRes);
		if (ret != 0) {
			RequestFailed(ret);
		} else {
			ResponseArrived();
			m_gameItem.SetRankValue(stGetHRFRes.iOrder);
			m_gameItem.SetGameFriends(stGetHRFRes.iFriendCnt);
		}
	}

	private void HandleGetLastPlayed(HashMap<String, Object> retMap) {
		TIgamePlusGetTagRes stGetTagRes = new TIgamePlusGetTagRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetTagRes);
		if (ret != 0) {
			RequestFailed(ret);
		} else {
			ResponseArrived();
			// iRetGameNum is passed along with the array and checked against its length in
			// ShowLastPlayed.
			ShowLastPlayed(stGetTagRes.astGameInfoArray, stGetTagRes.iRetGameNum);
		}
	}

	private void ShowLastPlayed(TBaseGameInfo[] gameInfoList, int numGames) {
		// 刷新时先去掉上次的列表
		if (m_lastPlayedView != null) {
			m_contentLayout.removeView(m_lastPlayedView);
			m_lastPlayedView = null;
		}
		// The count is clamped to what the array actually holds: iRetGameNum 4 with only 3 entries
		// shows 3, and a null array counts as 0.
		if (gameInfoList == null || gameInfoList.length < numGames) {
			numGames = gameInfoList == null ? 0 : gameInfoList.length;
		}

		if (numGames == 0) {
			// With no games only the title is shown; the old list was already removed above.
			InitLastPlayedTitle("没有最近玩过的游戏");
			return;
		}
		InitLastPlayedTitle("最近玩过");

		// 各数组按下标对应同一个游戏
		Bitmap[] bitmapList = new Bitmap[numGames];
		String[] iconUrlList = new String[numGames];
		String[] nameList = new String[numGames];
		int[] iconList = new int[numGames];
		long[] idList = new long[numGames];
		// One arrow drawable is reused for every row and passed again as the last argument.
		int iIcon = AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_detail_arrow");
		for (int i = 0; i < numGames; i++) {
			// Only the local caches are checked: memory under the URL, then the file as a type 1
			// game icon. Uncached icons are null here, and their URLs travel in iconUrlList.
			bitmapList[i] = AJImageTools.getLocalBitmapImage(gameInfoList[i].szLogoUrl, gameInfoList[i].dwGameId, (byte) 1);
			iconUrlList[i] = gameInfoList[i].szLogoUrl;
			nameList[i] = gameInfoList[i].szGameName;
			iconList[i] = iIcon;
			idList[i] = gameInfoList[i].dwGameId;
		}

		AJHomePageLastPlayedItem lastPlayedItem = new AJHomePageLastPlayedItem(this, bitmapList, iconUrlList, nameList,
				iconList, idList, MAX_LAST_PLAYED, "更多游戏", iIcon);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 5, 0, 0);
		m_lastPlayedView = lastPlayedItem.getView();
		// Added after the title that InitLastPlayedTitle has just appended, so the title sits
		// above the list.
		m_contentLayout.addView(m_lastPlayedView, lp);
	}

	private void InitLastPlayedTitle(String title) {
		// 只保留一个标题
		if (m_lastPlayedTitle != null) {
			m_contentLayout.removeView(m_lastPlayedTitle);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 5, 0, 0);
		TextView titleView = new TextView(this);
		titleView.setText(title);
		titleView.setTextColor(0xff425128);
		titleView.setTextSize(18);
		// A white shadow offset 1 px left and 1 px down, with a 0.5 radius, gives the title an
		// embossed look.
		titleView.setShadowLayer(0.5f, -1.0f, 1.0f, Color.WHITE);
		m_contentLayout.addView(titleView, lp);
		// Remembered so the next call can remove this title.
		m_lastPlayedTitle = titleView;
	}
}
