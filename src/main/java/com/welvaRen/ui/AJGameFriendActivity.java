/*
 * Lists friends who play the game whose id arrives under appID, with when and what each last
 * played. DoRequests sends one request, and HandleGetGameFriends turns the reply into rows. Each
 * friend is named from the cached AJUserFriendList where possible and by number otherwise. The
 * handler then asks that list to update. HandleFriendListUpdated, observed only while the screen
 * is resumed, fills in rows still missing a head image URL. Tapping a friend opens their profile.
 * An invite row, shown only for the current game, opens AJInvitateFriends.
 */
package com.welvaRen.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.common.AJNotificationDefines;
import com.welvaRen.common.AJUserFriendList;
import com.welvaRen.common.resources.AJFriendListResource;
import com.welvaRen.invitating.AJInvitateFriends;
import com.welvaRen.network.AJURLService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIGamePlusGetGameFriendRes;
import com.welvaRen.network.requests.AJFriendRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJNotification;
import com.welvaRen.tools.AJNotificationCenter;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.cells.AJEmptyContentResource;
import com.welvaRen.ui.common.AJImageView;
import com.welvaRen.ui.common.AJListActivity;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

import java.util.HashMap;

public class AJGameFriendActivity extends AJListActivity
{
	private long m_appID = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		SetTitle("同玩好友");
		SetTemplateCells(AJGameFriendCell.class);
		
		// Without the extra, the id stays 0. It is narrowed to int when sent in DoRequests.
		m_appID = getIntent().getLongExtra("appID", 0);
	}
	
	public void onResume()
	{
		super.onResume();
		
		AJNotificationCenter.DefaultCenter().AddObserver(AJNotificationDefines.NotificationFriendListUpdated, this, "HandleFriendListUpdated");
	}
	
	public void onPause()
	{
		super.onPause();
		
		AJNotificationCenter.DefaultCenter().RemoveObserver(this);
	}
	
	public void DoRequests() 
	{
		BeginRequest(1);
		AddRequest(AJFriendRequest.RequestGameFriends(AppleJuice.GetInstance().m_Uin, 
													(int)m_appID, 
													new IRequestCallBack()
		{
			public void RequestFinished(HashMap<String, Object> retMap)
			{
				HandleGetGameFriends(retMap);
			}
		}));
	}
	
	private void HandleGetGameFriends(HashMap<String, Object> retMap)
	{
		TIGamePlusGetGameFriendRes stGetGameFriendRes = new TIGamePlusGetGameFriendRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetGameFriendRes);
		// 10092645 is handled the same as 0. Any other code goes to RequestFailed, and the
		// existing rows stay as they were.
		if(ret == 0 || ret == 10092645)
		{
			ResponseArrived(true);
			ClearResources();
			
			// The invite row comes first and appears only when this screen shows the game that is
			// running.
			if(m_appID == AppleJuice.GetInstance().m_gameID)
			{
				AJInviteFriendResource inviteRes = new AJInviteFriendResource();
				inviteRes.m_inviteDesc = "邀请好友同玩" + AppleJuice.GetInstance().m_gameName;
				
				AddResouce(inviteRes);
			}
			
			int numGameFriends = 0;
			
			// Only the first iRetNum entries of the array are read.
			for(int i = 0; i < stGetGameFriendRes.iRetNum; ++i)
			{
				// The current user is skipped and not counted, so a reply that holds only them
				// still yields the empty placeholder.
				long Uin = stGetGameFriendRes.astUserLastArray[i].dwUin;
				
				//skip current user
				if(Uin == AppleJuice.GetInstance().m_Uin)
					continue;
				
				AJGameFriendResource gameFriendRes = new AJGameFriendResource();
				
				//try get user info from cached user list
				AJFriendListResource friendResource = AJUserFriendList.GetInstance().getFriendByUin(Uin);
				
				if(friendResource != null)
				{
					gameFriendRes.m_headImgURL = friendResource.m_headImgURL;
					gameFriendRes.m_userName = friendResource.m_userName;
				}
				else
				{
					// A null URL marks a row not yet matched to a cached friend, and
					// HandleFriendListUpdated looks for exactly these rows. Until then the number
					// is shown as the name.
					gameFriendRes.m_headImgURL = null;
					gameFriendRes.m_userName = Long.toString(Uin);
				}
				
				gameFriendRes.m_resourceID = Uin;
				
				// dwLastTime is in seconds and is scaled to milliseconds, so 1500 becomes 1500000.
				// The 1000L literal makes the multiply happen in long. The final text is the time
				// description, then the playing word, then the game name.
				String desc = AJTools.GetTimeDescription(stGetGameFriendRes.astUserLastArray[i].dwLastTime * 1000L);
				desc += "在玩";
				desc += stGetGameFriendRes.astUserLastArray[i].szGameName;
				gameFriendRes.m_lastPlayTime = desc;
				
				AddResouce(gameFriendRes);
				
				numGameFriends++;
			}
			
			// The count excludes the invite row, so the placeholder is added even when the invite
			// row is present.
			if(numGameFriends == 0)
			{
				AJEmptyContentResource emptyResource = new AJEmptyContentResource();
				emptyResource.m_emptyDesc = "还没有好友与您同玩这款游戏哦， 赶紧去邀请吧!";
				AddResouce(emptyResource);
			}
			
			// Asks the shared friend list to update its users. Matches for rows left with a null
			// URL are picked up later in HandleFriendListUpdated.
			AJUserFriendList.GetInstance().BatchUpdateUsers();
			
			Reload();
		}
		else
		{
			RequestFailed(ret);
		}
	}
	
	public void HandleFriendListUpdated(AJNotification notification) 
	{
		boolean hasUpdate = false;
		
		int numUsers = m_resouces.size();
		
		for(int i = 0; i < numUsers; ++i)
		{
			if(m_resouces.get(i).getClass() == AJGameFriendResource.class)
			{
				AJGameFriendResource gameFriend = (AJGameFriendResource)m_resouces.get(i);
				
				// Only rows with no URL yet are looked up again, and rows filled from the cache
				// keep their values.
				if(gameFriend.m_headImgURL == null)
				{
					AJFriendListResource friendResource = AJUserFriendList.GetInstance().getFriendByUin(gameFriend.m_resourceID);
					
					if(friendResource != null)
					{
						gameFriend.m_userName = friendResource.m_userName;
						gameFriend.m_headImgURL = friendResource.m_headImgURL;
						
						hasUpdate = true;
					}
					
				}
			}
		}
		
		// The list is redrawn only when at least one row changed.
		if(hasUpdate)
		{	
			Reload();
		}
	}
	
	protected void OnCellClick(AJResource resource, int cellIndex)
	{
		// Friend rows open the profile with the id under uin. The empty placeholder ignores taps.
		if(resource.getClass() == AJGameFriendResource.class)
		{
			Bundle bundle = new Bundle();
			bundle.putLong("uin", resource.m_resourceID);
			
			PushActivity(AJFriendProfileActivity.class, bundle);
		}
		else if(resource.getClass() == AJInviteFriendResource.class)
		{
			Bundle bundle = new Bundle();
			// The invite screen reads the game id under "appID", as AppleJuice puts it; profiles get "uin".
			bundle.putLong("appID", m_appID);
			
			PushActivity(AJInvitateFriends.class, bundle);
		}
	}
	
	private static class AJInviteFriendResource extends AJResource
	{
		public String m_inviteDesc;
		
		/**
		 * Ties this resource to its cell type, so the list builds an AJInviteFriendCell for the
		 * invite row.
		 */
		protected Class<? extends AJListCellView> GetCellClass() 
		{
			return AJInviteFriendCell.class;
		}
	}
	
	public static class AJInviteFriendCell extends AJListCellView
	{
		private TextView m_inviteDescTextView = null;
		
		public AJInviteFriendCell(Context context) 
		{
			super(context);
			
			SetContentView("aj_invitefriend_cell");
			
			m_inviteDescTextView = (TextView)findViewById(AJTools.GetIDByName("aj_inviteFriend_desc"));
		}
		
		protected void CreateBackground() 
		{
			// Replaces the base cell's alternating even and odd backgrounds with the special-cell
			// drawables.
			m_evenBgDrawable = this.getResources().getDrawable(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_special_cell_bg_even"));
			m_oddBgDrawable = this.getResources().getDrawable(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_special_cell_bg_odd"));
		}

		public void OnResouceChanged(AJResource newRes) 
		{
			AJInviteFriendResource inviteRes = (AJInviteFriendResource)newRes;
			
			m_inviteDescTextView.setText(inviteRes.m_inviteDesc);
		}
	}
	
	private static class AJGameFriendResource extends AJResource
	{
		public String m_userName;
		public String m_headImgURL;
		public String m_lastPlayTime;
		
		@Override
		protected Class<? extends AJListCellView> GetCellClass()
		{
			return AJGameFriendCell.class;
		}
		
	}
	
	public static class AJGameFriendCell extends AJListCellView
	{
		private TextView m_userNameTextView = null;
		private TextView m_lastPlayTextView = null;
		private AJImageView m_headImageView = null;
		
		public AJGameFriendCell(Context context) 
		{
			super(context);
			
			SetContentView("aj_gamefriends_cell");
			
			m_userNameTextView = (TextView)findViewById(AJTools.GetIDByName("aj_gameFriends_cell_username"));
			m_lastPlayTextView = (TextView)findViewById(AJTools.GetIDByName("aj_gameFriends_cell_lastPlay"));
			m_headImageView = (AJImageView)findViewById(AJTools.GetIDByName("aj_gameFriends_cell_headimage"));
		}

		public void OnResouceChanged(AJResource newRes) 
		{
			AJGameFriendResource gameFriendsRes = (AJGameFriendResource)newRes;
			
			m_userNameTextView.setText(gameFriendsRes.m_userName);
			// While the friend is still unmatched in the cache, the image view receives a null URL
			// together with the friend's id.
			m_headImageView.SetFriendURL(gameFriendsRes.m_headImgURL, gameFriendsRes.m_resourceID);
			m_lastPlayTextView.setText(gameFriendsRes.m_lastPlayTime);
		}

		public void DownLoadImages()
		{
			// m_resource is the row last bound to this cell. The image loads with the same
			// time-interval strategy as the friend list cells.
			AJGameFriendResource thisRes = (AJGameFriendResource)m_resource;
			
			m_headImageView.LoadFriendWithURL(thisRes.m_headImgURL,
					AJURLService.UpdateStrategy.TIME_INTERVAL, m_resource.m_resourceID);
		}
		
		public void CancelDownLoadImages()
		{
			m_headImageView.StopLoading();
		}
		
	}
}
