/*
 * Lists the user's friends from the shared AJUserFriendList. It uses cached data when the list is
 * already loaded; otherwise it asks the list to fetch and waits for a notification. Observers are
 * added in onResume and removed in onPause, so only a visible screen reacts to the update or
 * failure notices. HandleFriendListUpdated rebuilds every row from the cached list and adds a
 * placeholder row when the list is empty. Tapping a friend opens AJFriendProfileActivity.
 */
package com.welvaRen.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.welvaRen.common.AJNotificationDefines;
import com.welvaRen.common.AJUserFriendList;
import com.welvaRen.common.resources.AJFriendListResource;
import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJNotification;
import com.welvaRen.tools.AJNotificationCenter;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.cells.AJEmptyContentResource;
import com.welvaRen.ui.common.AJImageView;
import com.welvaRen.ui.common.AJListActivity;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

import java.util.Vector;

public class AJFriendListActivity extends AJListActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		SetTitle("好友");
		
		SetTemplateCells(AJFriendListCell.class);
	}
	
	public void onResume()
	{
		super.onResume();
		
		AJNotificationCenter.DefaultCenter().AddObserver(AJNotificationDefines.NotificationFriendListUpdated, this, "HandleFriendListUpdated");
		AJNotificationCenter.DefaultCenter().AddObserver(AJNotificationDefines.NotificationFriendListUpdateFailed, this, "HandleFriendListUpdateFailed");
	}
	
	public void onPause()
	{
		super.onPause();
		
		AJNotificationCenter.DefaultCenter().RemoveObserver(this);
	}
	
	public void ActivityFirstAppear()
	{
		// With the list already cached, rows are built straight away. Passing null is fine because
		// the handler never reads its argument.
		if(AJUserFriendList.GetInstance().IsAllFriendsLoaded())
		{
			HandleFriendListUpdated(null);
		}
	}
	
	public void DoRequests()
	{
		AJUserFriendList friendList = AJUserFriendList.GetInstance();
		
		// No request is made when the cache is complete. The argument to BeginRequest matches the
		// one fetch started here.
		if(!friendList.IsAllFriendsLoaded())
		{
			BeginRequest(1);

			friendList.RequestFriendList();
		}
	}
	
	public void HandleFriendListUpdateFailed(AJNotification notification)
	{
		// The failure notice carries the error code as its user info, and that code is handed to
		// the base list's failure handling.
		Integer errorCode = (Integer) notification.GetUserInfo();
		
		RequestFailed(errorCode);
	}
	
	public void HandleFriendListUpdated(AJNotification notification)
	{
		AJUserFriendList friendList = AJUserFriendList.GetInstance();
		
		// Notices that arrive before the whole list is loaded leave the rows untouched.
		if(friendList.IsAllFriendsLoaded())
		{
			ClearResources();
			
			Vector<AJFriendListResource>resourcesVector = friendList.GetFriendList();
			
			for(int i = 0; i < resourcesVector.size(); ++i)
			{
				AddResouce(resourcesVector.get(i));
			}
			
			// The placeholder is added only after the loop finds nothing, so it never sits beside
			// real friend rows.
			if(resourcesVector.size() == 0)
			{
				AJEmptyContentResource emptyResource = new AJEmptyContentResource();
				emptyResource.m_emptyDesc = "你还没有添加过QQ好友,赶紧去添加吧!";
				
				AddResouce(emptyResource);
			}
			
			Reload();
			ResponseArrived();
		}
	}
	
	protected void OnCellClick(AJResource resource, int cellIndex)
	{
		// Only friend rows navigate, and taps on the empty placeholder do nothing. The id goes
		// under the key uin, which AJFriendProfileActivity reads.
		if(resource.getClass() == AJFriendListResource.class)
		{
			Bundle bundle = new Bundle();
			bundle.putLong("uin", resource.m_resourceID);
			
			PushActivity(AJFriendProfileActivity.class, bundle);
		}
	}
	
	public static class AJFriendListCell extends AJListCellView
	{
		private TextView m_userNameTextView = null;
		private AJImageView m_headImageView = null;
		
		public AJFriendListCell(Context context) 
		{
			super(context);
			
			SetContentView("aj_friendlist");
			
			m_userNameTextView = (TextView)findViewById(AJTools.GetIDByName("aj_friendlist_username"));
			m_headImageView = (AJImageView)findViewById(AJTools.GetIDByName("aj_friendlist_headimage"));
		}

		public void OnResouceChanged(AJResource newRes) 
		{
			AJFriendListResource friendListResource = (AJFriendListResource)newRes;
			
			m_userNameTextView.setText(friendListResource.m_userName);
			m_headImageView.SetFriendURL(friendListResource.m_headImgURL, newRes.m_resourceID);
		}

		public void DownLoadImages()
		{
			// m_resource is the row last bound to this cell. The head image is fetched with the
			// time-interval update strategy, keyed by the friend's id.
			AJFriendListResource thisRes = (AJFriendListResource)m_resource;
			
			m_headImageView.LoadFriendWithURL(thisRes.m_headImgURL,
					AJURLService.UpdateStrategy.TIME_INTERVAL, m_resource.m_resourceID);
		}
		
		public void CancelDownLoadImages()
		{
			m_headImageView.StopLoading();
		}
		
	}
}
