/*
 * Shows a friend's name, level, honour and head image in an inflated layout, and lets a tap on the
 * compare label open AJHonorCompareGameSelectActivity for that friend. The constructor fills the
 * views through UpdateFriendInfo, then SetListener installs the click handler once. Later calls to
 * UpdateFriendInfo change the text and the stored friend id, which the handler reads at tap time.
 * A friend id of -1 means no friend: the head image is not loaded and taps on compare do nothing.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.AJHonorCompareGameSelectActivity;
import com.welvaRen.ui.common.AJActivity;
import com.welvaRen.ui.common.AJImageView;

public class AJFriendProfileInfoView extends View
{

	// 显示view
	private View	m_view;

	// internal
	private long	m_friendId	= -1;

	public AJFriendProfileInfoView(Context context,
								   final String imageUrl,
								   final String userName,
								   final Integer level,
								   final Integer honer,
								   long aFriendId)
	{
		super(context);
		// 动态获得res
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		m_view = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
															   "layout",
															   "aj_friend_profile_info"),
										null);

		UpdateFriendInfo(imageUrl,
						 userName,
						 level,
						 honer,
						 aFriendId);
		// Called once, after the id is set. The layout must contain the compare view, because it
		// is used without a null check.
		SetListener();
	}

	public void UpdateFriendInfo(final String imageUrl,
								 final String userName,
								 final Integer level,
								 final Integer honer,
								 long aFriendId)
	{

		// Stored first so the compare handler uses this id when it is next tapped.
		m_friendId = aFriendId;
		// 设置name
		TextView tv = (TextView)m_view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																		   "id",
																		   "aj_friend_profile_info_tv_name"));
		if (tv != null) {
			// A null name leaves the previous text in place.
			if (userName != null) {
				tv.setText(userName);
			}
		}

		// 设置level
		tv = (TextView)m_view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																  "id",
																  "aj_friend_profile_info_tv_level"));
		if (tv != null) {
			tv.setText("LV:" + level);
		}

		// 设置荣誉
		tv = (TextView)m_view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																  "id",
																  "aj_friend_profile_info_tv_honor"));
		if (tv != null) {
			tv.setText("荣誉:" + honer);
		}

		AJImageView ajiv = (AJImageView)m_view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																				   "id",
																				   "aj_friend_profile_info_im_head"));
		// The head image is loaded only when the view exists, the URL is non-null and the friend
		// id is not -1. The id is passed along with FORCE_UPDATE.
		if (ajiv != null && imageUrl != null && m_friendId != -1) {
			ajiv.LoadFriendWithURL(	imageUrl,
									AJURLService.UpdateStrategy.FORCE_UPDATE,
									m_friendId);
		}

	}

	private void SetListener()
	{
		// 荣誉榜对比跳转
		TextView tvCompare = (TextView)m_view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																				  "id",
																				  "aj_friend_profile_info_tv_compare"));

		tvCompare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (m_friendId != -1) {
					// 跳转到荣誉榜选择游戏
					Bundle bundle = new Bundle();
					// The friend id is sent under the key "Uin". getContext() must be an
					// AJActivity.
					bundle.putLong(	"Uin",
									m_friendId);
					((AJActivity)getContext()).PushActivity(AJHonorCompareGameSelectActivity.class,
															bundle);
				}
			}
		});
	}

	public View GetView()
	{
		return m_view;
	}

}
