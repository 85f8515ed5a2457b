/*
 * Builds the game list on a friend's profile. It inflates a container layout, adds one AJListItem
 * row per game up to a maximum, styles each row's text background by its position, and makes each
 * row's text open AJGameInfo for that game. The arrays passed to the constructor or to
 * UpdateFriendGameList are read at the same index, so entry i of each array describes one game.
 * Callers show the view returned by GetView, not this View itself.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.AJGameInfo;
import com.welvaRen.ui.common.AJActivity;

public class AJFriendProfileGameListView extends View
{

	private View	m_view;

	// 跳转到父Activity需要
	private Context	m_context;

	/**
	 * The context must be an AJActivity, because row clicks cast it to push AJGameInfo.
	 */
	public AJFriendProfileGameListView(Context acontext,
									   Bitmap[] aheadList,
									   String[] aurlList,
									   long[] agameIdList,
									   String[] anameList,
									   int[] aiconList,
									   int iMaxCount)
	{
		super(acontext);
		m_context = acontext;
		LayoutInflater layoutInflater = LayoutInflater.from(m_context);
		m_view = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
															   "layout",
															   "aj_friend_profile_gamelist"),
										null);

		UpdateFriendGameList(aheadList,
							 aurlList,
							 agameIdList,
							 anameList,
							 aiconList,
							 iMaxCount);
	}

	public void UpdateFriendGameList(Bitmap[] aheadList,
									 String[] aurlList,
									 long[] agameIdList,
									 String[] anameList,
									 int[] aiconList,
									 int iMaxCount)
	{
		// container
		LinearLayout llContent = (LinearLayout)m_view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																						  "id",
																						  "aj_friend_profile_gamelist_ll_root"));
		// 先计算需要显示几个
		int iCount = 0;
		// Rows shown = min(number of names, iMaxCount). Example: 5 names with iMaxCount 3 gives 3.
		// Each of the other arrays must have at least that many entries, or indexing throws
		// ArrayIndexOutOfBoundsException. A negative iMaxCount means no rows.
		if (anameList.length > iMaxCount) {
			iCount = iMaxCount;
		} else {
			iCount = anameList.length;
		}

		// A single row gets the no-shadow background. With two or more rows, index 0 gets top, 1
		// gets down and 2 gets no-shadow, and rows from index 3 on keep the background from the
		// layout. Example: 3 rows get top, down, no-shadow.
		for (int i = 0; i < iCount; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
																		 LinearLayout.LayoutParams.WRAP_CONTENT);
			AJListItem ajListItem = new AJListItem(m_context,
												   aheadList[i],
												   aurlList[i],
												   anameList[i],
												   aiconList[i]);

			View view = ajListItem.getView();
			TextView textView = ajListItem.getTextView();
			view.setClickable(true);

			// 视觉效果变更阴影和背景操作
			if (iCount == 1) {
				// The left padding is read before the background change and put back after it,
				// because setting a background that has its own padding can replace the view's
				// padding. Top, right and bottom padding become 0.
				int iLeft = textView.getPaddingLeft();
				textView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																	  "drawable",
																	  "aj_small_list_no_shadow_bg_selector"));
				textView.setPadding(	iLeft,
										0,
										0,
										0);
			} else if (i == 0) {
				int iLeft = textView.getPaddingLeft();
				textView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																	  "drawable",
																	  "aj_small_list_top_bg_selector"));
				textView.setPadding(	iLeft,
										0,
										0,
										0);
			} else if (i == 1) {
				int iLeft = textView.getPaddingLeft();
				textView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																	  "drawable",
																	  "aj_small_list_down_bg_selector"));
				textView.setPadding(	iLeft,
										0,
										0,
										0);

			} else if (i == 2) {
				// 满3个后取消阴影
				int iLeft = textView.getPaddingLeft();
				textView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																	  "drawable",
																	  "aj_small_list_no_shadow_bg_selector"));
				textView.setPadding(	iLeft,
										0,
										0,
										0);
			}

			// Each call appends rows to whatever the container already holds.
			llContent.addView(view,
							  lp);
			// The click handler goes on the text view, so taps are handled on the row's text.
			SetListener(view,
						textView,
						agameIdList[i],
						anameList[i],
						i);
		}
	}

	/**
	 * 添加listener，用于跳转到GameInfo
	 */
	private void SetListener(View aView,
							 TextView aTextView,
							 final long agameId,
							 final String agameName,
							 int iBitmapIndex)
	{
		aTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The install state is looked up by game name when the tap happens. It is passed
				// to AJGameInfo as installState, together with gameId.
				String tempGameState = AJTools.isInstalledApp(	m_context,
																agameName,
																false);
				Bundle bundle = new Bundle();
				bundle.putLong(	"gameId",
								agameId);
				bundle.putString(	"installState",
									tempGameState);
				((AJActivity)m_context).PushActivity(	AJGameInfo.class,
														bundle);
			}
		});
	}

	/**
	 * Returns the inflated container that holds the rows; this is the view to add to a parent.
	 */
	public View GetView()
	{

		return m_view;

	}
}
