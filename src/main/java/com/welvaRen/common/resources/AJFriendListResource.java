/*
 * Holds a friend's head image URL and user name for one list entry, and returns the friend-list
 * cell class used to draw it.
 */
package com.welvaRen.common.resources;

import com.welvaRen.ui.AJFriendListActivity;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJFriendListResource extends AJResource
{
	public String m_headImgURL;
	public String m_userName;

	@Override
	protected Class<? extends AJListCellView> GetCellClass()
	{
		return AJFriendListActivity.AJFriendListCell.class;
	}
}
