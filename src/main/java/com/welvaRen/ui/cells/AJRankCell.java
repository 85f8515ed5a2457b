/*
 * List cell for one leaderboard row: user name, rank, score, head image and an optional detail
 * marker, filled from an AJRankResource. The head image is bound with its URL on resource change
 * and fetched or stopped through DownLoadImages and CancelDownLoadImages. The signed-in player's
 * own row replaces the normal alternating background with its own odd and even drawables.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageView;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJRankCell extends AJListCellView {

	//控件
	private TextView m_userNameTextView = null;		//用户名字
	private TextView m_orderTextView = null;		//排名
	private TextView m_ScoreTextView = null;		//得分
	private ImageView m_detail_image = null;		//细节
	private AJImageView m_headImageView = null;		//头像
	
	/**
	 * These two drawables are used only for the row whose resource id matches the current player.
	 */
	private Drawable m_playerEvenBgDrawable = null;	//自己的背景图片
	private Drawable m_playerOddBgDrawable = null;	//自己的背景图片
	
	public AJRankCell(Context context) {
		super(context);
		
		//加载XML
		SetContentView("aj_rank_cell");
		
		//初始化控件
		m_userNameTextView = (TextView)findViewById(AJTools.GetIDByName("aj_rank_cell_username"));
		m_orderTextView = (TextView)findViewById(AJTools.GetIDByName("aj_rank_cell_order"));
		m_ScoreTextView = (TextView)findViewById(AJTools.GetIDByName("aj_rank_cell_score"));
		m_detail_image = (ImageView)findViewById(AJTools.GetIDByName("aj_rank_cell_detailImage"));
		m_headImageView = (AJImageView)findViewById(AJTools.GetIDByName("aj_rank_cell_headimage"));
		//初始化资源
		m_playerEvenBgDrawable = getResources().getDrawable(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_special_cell_bg_even"));
		m_playerOddBgDrawable = getResources().getDrawable(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_special_cell_bg_odd"));
	}

	@Override
	public void OnResouceChanged(AJResource newRes)
	{
		AJRankResource res = (AJRankResource)newRes;
		
		m_userNameTextView.setText(res.m_userName);
		// Score and rank are shown as plain integers, so a score of 1500 appears as "1500".
		m_ScoreTextView.setText(Integer.toString(res.m_score));
		m_orderTextView.setText(Integer.toString(res.m_order));
		m_headImageView.SetFriendURL(res.m_headImgURL, res.m_resourceID);
		// INVISIBLE keeps the marker's space, so rows with and without it line up.
		m_detail_image.setVisibility(res.m_showDetail?View.VISIBLE:View.INVISIBLE);
	}
	
	@Override
	public void DownLoadImages()
	{
		AJRankResource res = (AJRankResource)m_resource;
		m_headImageView.LoadFriendWithURL(res.m_headImgURL, AJURLService.UpdateStrategy.TIME_INTERVAL, m_resource.m_resourceID);
	}
	
	@Override
	public void CancelDownLoadImages()
	{
		m_headImageView.StopLoading();
	}
	
	//重写构建当前cell的奇偶
	@Override
	public void SetIsOdd(boolean isOdd)
	{
		// m_resource must be bound before this runs. For example, if m_Uin is 1001, an odd row
		// with id 1001 gets m_playerOddBgDrawable, while a row with id 1002 uses the superclass's
		// alternating background.
		m_isOdd = isOdd;
		//自己的cell使用专用背景，其他cell按普通方式换色
		if(AppleJuice.GetInstance().m_Uin == m_resource.m_resourceID)
			setBackgroundDrawable(m_isOdd ? m_playerOddBgDrawable : m_playerEvenBgDrawable);
		else
			super.SetIsOdd(isOdd);
	}

}
