/*
 * Builds the friend list page by page and keeps a uin-to-user cache that other lists share.
 * RequestFriendList starts a chain: RequestNextPage asks for the page that starts at the current
 * list size, and HandleGetFriendList fetches the users that are not cached. AddFriendPage then
 * appends the page and asks for the next one until the total is reached. m_isRequesting keeps a
 * second chain from starting, and Reset clearing it makes late replies do nothing. getFriendByUin
 * and BatchUpdateUsers form a separate path that collects cache misses and fills them in one
 * batch.
 */
package com.welvaRen.common;

import android.util.Log;

import com.welvaRen.AppleJuice;
import com.welvaRen.common.resources.AJFriendListResource;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIGamePlusGetBatchUserRes;
import com.welvaRen.network.protocol.TIGamePlusGetGameLinksRes;
import com.welvaRen.network.protocol.TIGamePlusUserInfo;
import com.welvaRen.network.requests.AJFriendRequest;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJNotificationCenter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Cache of the user's friends and of other users met in lists (rank, game friends), keyed by uin.
 * Replies read: TIGamePlusGetGameLinksRes.iTotal/iRetNum/UinArray (1205, one page of friend uins)
 * and TIGamePlusGetBatchUserRes.iUserNum/astUserInfoArray (1209), elements
 * TIGamePlusUserInfo.dwUin/szName/szLogourl.
 * Replies arrive on the main thread, where the screens also read the cache.
 */
public class AJUserFriendList {
	
	private static final String LOG_TAG = "AJUserFriendList";
	
	private static AJUserFriendList s_instance = null;
	
	/**
	 * Friends in server order; users holds them plus the users fetched by BatchUpdateUsers.
	 */
	private Vector<AJFriendListResource> m_friendList = new Vector<AJFriendListResource>();
	/**
	 * Every AJFriendListResource is created through this map, so the same object sits here and in
	 * m_friendList, and AddFriendPage relies on that for its contains check.
	 */
	private HashMap<Long, AJFriendListResource> m_users = new HashMap<Long, AJFriendListResource>();
	/**
	 * Uins getFriendByUin missed, waiting for BatchUpdateUsers, and uins already asked for, which
	 * are not asked for again.
	 */
	private Vector<Long> m_unknownUins = new Vector<Long>();
	private HashSet<Long> m_askedUins = new HashSet<Long>();
	
	/**
	 * Once m_allFriendsLoaded is set, RequestFriendList does nothing. m_isRequesting stays true
	 * from the first page request until the chain ends or fails, and Reset clearing it makes
	 * pending page callbacks drop their replies.
	 */
	private boolean m_allFriendsLoaded = false;
	private boolean m_isRequesting = false;
	
	public static AJUserFriendList GetInstance()
	{
		if (s_instance == null)
		{
			s_instance = new AJUserFriendList();
		}
		return s_instance;
	}
	
	public boolean IsAllFriendsLoaded()
	{
		return m_allFriendsLoaded;
	}
	
	public Vector<AJFriendListResource> GetFriendList()
	{
		return m_friendList;
	}
	
	/**
	 * Returns the cached user, or null; a miss is remembered for the next BatchUpdateUsers.
	 */
	public AJFriendListResource getFriendByUin(long Uin)
	{
		Long key = Long.valueOf(Uin);
		AJFriendListResource friend = m_users.get(key);
		// A uin already sent in a batch, or already queued, is not queued again, so reading the
		// same row repeatedly does not grow the queue.
		if (friend == null && !m_askedUins.contains(key) && !m_unknownUins.contains(key))
		{
			m_unknownUins.add(key);
		}
		return friend;
	}
	
	/**
	 * Loads the pages not loaded yet, one after another. Each page posts
	 * NotificationFriendListUpdated; a failure posts NotificationFriendListUpdateFailed with the
	 * error code (Integer) and stops, and the next call goes on from the same page.
	 */
	public void RequestFriendList()
	{
		// A second call while a chain runs would start another chain that asks for the same
		// offsets.
		if (m_isRequesting || m_allFriendsLoaded)
		{
			return;
		}
		m_isRequesting = true;
		RequestNextPage();
	}
	
	private void RequestNextPage()
	{
		// The count of friends already held is passed as the start, so a chain resumed after a
		// failure asks again for the first page that was not appended; for example, with 20
		// friends held the next request starts at 20.
		AJFriendRequest.RequestFriendList(AppleJuice.GetInstance().m_Uin, m_friendList.size(), 0, 0,
				new IRequestCallBack() {
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleGetFriendList(retMap);
			}
		});
	}
	
	private void HandleGetFriendList(HashMap<String, Object> retMap)
	{
		if (!m_isRequesting)
		{
			// Reset while the page was on its way.
			return;
		}
		final TIGamePlusGetGameLinksRes stGetGameLinksRes = new TIGamePlusGetGameLinksRes();
		// A non-zero ret is the error code that is passed on to the failure notification.
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetGameLinksRes);
		if (ret != 0)
		{
			FriendListFailed(ret);
			return;
		}
		// The page holds uins only; names and head images of the ones not cached come from 1208
		// before the page joins the list.
		Vector<Long> unknownUins = new Vector<Long>();
		// Uins repeated within one page are collapsed, so each unknown uin is asked for only once.
		for (int i = 0; i < stGetGameLinksRes.iRetNum; ++i)
		{
			Long key = Long.valueOf(stGetGameLinksRes.UinArray[i]);
			if (!m_users.containsKey(key) && !unknownUins.contains(key))
			{
				unknownUins.add(key);
			}
		}
		if (unknownUins.size() == 0)
		{
			AddFriendPage(stGetGameLinksRes);
			return;
		}
		long[] uins = new long[unknownUins.size()];
		for (int i = 0; i < uins.length; ++i)
		{
			uins[i] = unknownUins.get(i).longValue();
		}
		// The page object is captured and carried to the reply, because it is appended only after
		// its users are known.
		AJFriendRequest.RequestBatchUser(AppleJuice.GetInstance().m_Uin, uins.length, uins,
				new IRequestCallBack() {
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleFriendPageUsers(retMap, stGetGameLinksRes);
			}
		});
	}
	
	private void HandleFriendPageUsers(HashMap<String, Object> retMap, TIGamePlusGetGameLinksRes stGetGameLinksRes)
	{
		// Same cancellation check as for the page reply, because Reset may run between the two
		// requests.
		if (!m_isRequesting)
		{
			return;
		}
		TIGamePlusGetBatchUserRes stGetBatchUserRes = new TIGamePlusGetBatchUserRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetBatchUserRes);
		if (ret != 0)
		{
			FriendListFailed(ret);
			return;
		}
		for (int i = 0; i < stGetBatchUserRes.iUserNum; ++i)
		{
			StoreUser(stGetBatchUserRes.astUserInfoArray[i]);
		}
		AddFriendPage(stGetGameLinksRes);
	}
	
	/**
	 * Appends the page's friends, then asks for the next page or marks the list loaded. A friend
	 * the server gave no user data for shows its uin as the name.
	 */
	private void AddFriendPage(TIGamePlusGetGameLinksRes stGetGameLinksRes)
	{
		for (int i = 0; i < stGetGameLinksRes.iRetNum; ++i)
		{
			long Uin = stGetGameLinksRes.UinArray[i];
			AJFriendListResource friend = m_users.get(Long.valueOf(Uin));
			// A uin the batch reply left out gets a placeholder entry so its row still exists. A
			// later StoreUser for that uin overwrites the name in the same object.
			if (friend == null)
			{
				friend = new AJFriendListResource();
				friend.m_resourceID = Uin;
				friend.m_userName = Long.toString(Uin);
				m_users.put(Long.valueOf(Uin), friend);
			}
			// Because every friend object comes from m_users, a uin that reappears on a later page
			// finds its object already in the list and is not appended twice.
			if (!m_friendList.contains(friend))
			{
				m_friendList.add(friend);
			}
		}
		// Loading ends on an empty page or once the list holds iTotal friends. For example, with
		// iTotal 45, pages of 20, 20 and 5 bring the size to 45 and the chain stops there.
		if (stGetGameLinksRes.iRetNum <= 0 || m_friendList.size() >= stGetGameLinksRes.iTotal)
		{
			m_allFriendsLoaded = true;
			m_isRequesting = false;
		}
		else
		{
			RequestNextPage();
		}
		// Posted after every page, including the last, so screens can redraw as pages arrive.
		AJNotificationCenter.DefaultCenter().PostNotification(
				AJNotificationDefines.NotificationFriendListUpdated, null);
	}
	
	private void FriendListFailed(int errorCode)
	{
		Log.w(LOG_TAG, "friend list page failed: " + errorCode);
		// Clearing the flag lets the next RequestFriendList retry from the same page;
		// m_allFriendsLoaded stays false.
		m_isRequesting = false;
		AJNotificationCenter.DefaultCenter().PostNotification(
				AJNotificationDefines.NotificationFriendListUpdateFailed, Integer.valueOf(errorCode));
	}
	
	/**
	 * Asks for the name and head image of every uin getFriendByUin missed, then posts
	 * NotificationFriendListUpdated so the screens fill in their rows.
	 */
	public void BatchUpdateUsers()
	{
		if (m_unknownUins.size() == 0)
		{
			return;
		}
		// The queue is moved into m_askedUins before the request, so misses reported while it is
		// on its way are not asked for a second time.
		final long[] uins = new long[m_unknownUins.size()];
		for (int i = 0; i < uins.length; ++i)
		{
			uins[i] = m_unknownUins.get(i).longValue();
			m_askedUins.add(m_unknownUins.get(i));
		}
		m_unknownUins.clear();
		
		AJFriendRequest.RequestBatchUser(AppleJuice.GetInstance().m_Uin, uins.length, uins,
				new IRequestCallBack() {
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleBatchUsers(retMap, uins);
			}
		});
	}
	
	private void HandleBatchUsers(HashMap<String, Object> retMap, long[] uins)
	{
		TIGamePlusGetBatchUserRes stGetBatchUserRes = new TIGamePlusGetBatchUserRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetBatchUserRes);
		if (ret != 0)
		{
			// The uins may be asked for again by the next BatchUpdateUsers.
			Log.w(LOG_TAG, "batch users failed: " + ret);
			for (int i = 0; i < uins.length; ++i)
			{
				m_askedUins.remove(Long.valueOf(uins[i]));
			}
			return;
		}
		// Uins the server leaves out of the reply stay in m_askedUins, so getFriendByUin never
		// queues them again.
		for (int i = 0; i < stGetBatchUserRes.iUserNum; ++i)
		{
			StoreUser(stGetBatchUserRes.astUserInfoArray[i]);
		}
		AJNotificationCenter.DefaultCenter().PostNotification(
				AJNotificationDefines.NotificationFriendListUpdated, null);
	}
	
	/**
	 * Creates the cached entry or updates it in place, so rows that already hold the object see
	 * the new name and head image. Removing the uin from m_unknownUins drops a queued miss that
	 * this reply has already answered.
	 */
	private AJFriendListResource StoreUser(TIGamePlusUserInfo userInfo)
	{
		Long key = Long.valueOf(userInfo.dwUin);
		AJFriendListResource user = m_users.get(key);
		if (user == null)
		{
			user = new AJFriendListResource();
			user.m_resourceID = userInfo.dwUin;
			m_users.put(key, user);
		}
		user.m_userName = userInfo.szName;
		user.m_headImgURL = userInfo.szLogourl;
		m_unknownUins.remove(key);
		return user;
	}
	
	/**
	 * Forgets every friend and user, for the next account.
	 */
	public void Reset()
	{
		// Because m_isRequesting is cleared too, replies from a page chain still on its way return
		// without touching the emptied lists.
		m_friendList.clear();
		m_users.clear();
		m_unknownUins.clear();
		m_askedUins.clear();
		m_allFriendsLoaded = false;
		m_isRequesting = false;
	}
}
