/*
 * Builds a four-tab navigation bar (home, friends, game, rank) whose layout, views and drawables
 * are looked up by type and name at runtime through AJTools.reflectResouce, using the class named
 * by AJGlobalInfo.game_R_className. A constructor stores the context and an optional tab index,
 * then setView inflates the layout, caches every icon, label and selected-background view, and
 * calls setListener. setListener paints the tab chosen by m_tabIndex as selected and installs a
 * click handler on each icon. Tapping another tab starts that tab's activity with a "tabIndex"
 * extra and no transition animation. Tapping the current tab calls
 * AJGlobalInfo.FinishAllActivities(true), except on home, where a WithHomePage extra can start a
 * fresh home page instead.
 */
package com.welvaRen.customItem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.AJFriendListActivity;
import com.welvaRen.ui.AJGame;
import com.welvaRen.ui.AJGameRankSelectActivity;
import com.welvaRen.ui.AJHomePage;
import com.welvaRen.ui.common.AJActivity;

/**
 * A LinearLayout whose only content is the child inflated in setView. The host context must be an
 * Activity, and an AJActivity when the home tab is the current one, because the click handlers
 * cast it.
 */
public class AJBottomBar extends LinearLayout
{
	/**
	 * The selected tab: 0 home, 1 friends, 2 game, 3 rank. setListener reads it to pick the
	 * highlight, and each click handler reads it to tell a tap on the current tab from a tap on
	 * another tab. Any other value matches no case, so every tab keeps its look from the layout,
	 * but all four handlers are still installed.
	 */
	private int									m_tabIndex					= 0;
	/**
	 * Each icon's background gets either the plain drawable or its "_selected" variant, depending
	 * on m_tabIndex.
	 */
	private ImageView							aj_bottom_homePage;
	private ImageView							aj_bottom_friends;
	private ImageView							aj_bottom_game;
	private ImageView							aj_bottom_rank;
	/**
	 * After setListener, only the selected tab's label uses 0xffdfd34c; the other three labels use
	 * 0xff6d7463.
	 */
	private TextView							aj_bottom_homePageTextView;
	private TextView							aj_bottom_friendsTextView;
	private TextView							aj_bottom_gameTextView;
	private TextView							aj_bottom_rankTextView;
	/**
	 * Selected-background containers, one per tab. When m_tabIndex is 0 to 3, exactly one of them
	 * is VISIBLE after setListener.
	 */
	private RelativeLayout						aj_bottom_homePageSeletedBg;
	private RelativeLayout						aj_bottom_friendsSeletedBg;
	private RelativeLayout						aj_bottom_gameSeletedBg;
	private RelativeLayout						aj_bottom_rankSeletedBg;
	/**
	 * Used to inflate the layout and to start activities from the click handlers.
	 */
	private Context								context;

	/**
	 * Constructor for building the bar in code. tabIndex must be stored before setView runs,
	 * because setView calls setListener, which reads it.
	 */
	public AJBottomBar(Context acontext, int tabIndex)
	{
		super(acontext);
		m_tabIndex = tabIndex;
		// Assigned before setView because LayoutInflater.from(context) inside setView needs it.
		context = acontext;
		setView();
	}

	/**
	 * Constructor used when inflating from XML. m_tabIndex keeps its default of 0, so the home tab
	 * shows as selected.
	 */
	public AJBottomBar(Context context,
					   AttributeSet attrs)
	{
		super(context,
			  attrs);
		this.context = context;
		setView();
	}

	private void setView()
	{
		// Every resource id below is resolved by type and name, so each name must exist among the
		// resources of the class named by AJGlobalInfo.game_R_className.
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// 动态获得res
		View view = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																  "layout",
																  "aj_bottombar"),
										   null);
		// LayoutParams here resolves to LinearLayout.LayoutParams because this class extends
		// LinearLayout. Inflating with a null root keeps no layout params from the XML root, so
		// MATCH_PARENT on both axes is set here to make the bar fill this container.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
													 LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);
		// If findViewById finds no match for a name, the field stays null, and setListener throws
		// a NullPointerException on first use.
		aj_bottom_homePage = (ImageView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																				 "id",
																				 "aj_bottomBar_homePageImage"));
		aj_bottom_friends = (ImageView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																				"id",
																				"aj_bottomBar_friendsImage"));
		aj_bottom_game = (ImageView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																			 "id",
																			 "aj_bottomBar_gameImage"));
		aj_bottom_rank = (ImageView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																			 "id",
																			 "aj_bottomBar_rankImage"));
		aj_bottom_homePageTextView = (TextView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																						"id",
																						"aj_bottomBar_homePageText"));
		aj_bottom_friendsTextView = (TextView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																					   "id",
																					   "aj_bottomBar_friendsText"));
		aj_bottom_gameTextView = (TextView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																					"id",
																					"aj_bottomBar_gameText"));
		aj_bottom_rankTextView = (TextView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																					"id",
																					"aj_bottomBar_rankText"));
		aj_bottom_homePageSeletedBg = (RelativeLayout)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																							   "id",
																							   "aj_bottomBar_homePageSelectedBg"));
		aj_bottom_friendsSeletedBg = (RelativeLayout)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																							  "id",
																							  "aj_bottomBar_friendsSelectedBg"));
		aj_bottom_gameSeletedBg = (RelativeLayout)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																						   "id",
																						   "aj_bottomBar_gameSelectedBg"));
		aj_bottom_rankSeletedBg = (RelativeLayout)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																						   "id",
																						   "aj_bottomBar_rankSelectedBg"));

		// Must run after all twelve fields are assigned, since every case and handler dereferences
		// them.
		setListener();
		addView(view);
	}

	private void setListener()
	{
		// Each case sets all four icons, all four label colours and all four background
		// visibilities, so the result does not depend on earlier state. Example: m_tabIndex 2 puts
		// aj_game_selected on the game icon and on its background, gives the game label the
		// highlight colour, and leaves only aj_bottom_gameSeletedBg visible.
		switch (m_tabIndex) {
			case 0:
				aj_bottom_homePage.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
														 "drawable",
														 "aj_homepage_selected"));
				aj_bottom_friends.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
														"drawable",
														"aj_friends"));
				aj_bottom_game.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
														 "drawable",
														 "aj_game"));
				aj_bottom_rank.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
														 "drawable",
														 "aj_rank"));

				aj_bottom_homePageTextView.setTextColor(0xffdfd34c);
				aj_bottom_friendsTextView.setTextColor(0xff6d7463);
				aj_bottom_gameTextView.setTextColor(0xff6d7463);
				aj_bottom_rankTextView.setTextColor(0xff6d7463);

				// The visible background gets the same "_selected" drawable as the icon of its
				// tab.
				aj_bottom_homePageSeletedBg.setVisibility(View.VISIBLE);
				aj_bottom_homePageSeletedBg.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																						 "drawable",
																						 "aj_homepage_selected"));
				aj_bottom_friendsSeletedBg.setVisibility(View.GONE);
				aj_bottom_gameSeletedBg.setVisibility(View.GONE);
				aj_bottom_rankSeletedBg.setVisibility(View.GONE);

				// Without the break, case 1 would run next and overwrite the home highlight with
				// the friends highlight.
				break;
			case 1:
				aj_bottom_homePage.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
														 "drawable",
														 "aj_homepage"));
				aj_bottom_friends.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
														"drawable",
														"aj_friends_selected"));
				aj_bottom_game.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
														 "drawable",
														 "aj_game"));
				aj_bottom_rank.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
														 "drawable",
														 "aj_rank"));

				aj_bottom_friendsTextView.setTextColor(0xffdfd34c);
				aj_bottom_homePageTextView.setTextColor(0xff6d7463);
				aj_bottom_gameTextView.setTextColor(0xff6d7463);
				aj_bottom_rankTextView.setTextColor(0xff6d7463);

				aj_bottom_homePageSeletedBg.setVisibility(View.GONE);
				aj_bottom_friendsSeletedBg.setVisibility(View.VISIBLE);
				aj_bottom_friendsSeletedBg.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																						"drawable",
																						"aj_friends_selected"));
				aj_bottom_gameSeletedBg.setVisibility(View.GONE);
				aj_bottom_rankSeletedBg.setVisibility(View.GONE);

				break;
			case 2:
				aj_bottom_homePage.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
														 "drawable",
														 "aj_homepage"));
				aj_bottom_friends.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
														"drawable",
														"aj_friends"));
				aj_bottom_game.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
														 "drawable",
														 "aj_game_selected"));
				aj_bottom_rank.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
														 "drawable",
														 "aj_rank"));

				aj_bottom_gameTextView.setTextColor(0xffdfd34c);
				aj_bottom_homePageTextView.setTextColor(0xff6d7463);
				aj_bottom_friendsTextView.setTextColor(0xff6d7463);
				aj_bottom_rankTextView.setTextColor(0xff6d7463);

				aj_bottom_homePageSeletedBg.setVisibility(View.GONE);
				aj_bottom_friendsSeletedBg.setVisibility(View.GONE);
				aj_bottom_gameSeletedBg.setVisibility(View.VISIBLE);
				aj_bottom_gameSeletedBg.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																					 "drawable",
																					 "aj_game_selected"));
				aj_bottom_rankSeletedBg.setVisibility(View.GONE);

				break;
			case 3:
				aj_bottom_homePage.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
														 "drawable",
														 "aj_homepage"));
				aj_bottom_friends.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
														"drawable",
														"aj_friends"));
				aj_bottom_game.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
														 "drawable",
														 "aj_game"));
				aj_bottom_rank.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
														 "drawable",
														 "aj_rank_selected"));

				aj_bottom_rankTextView.setTextColor(0xffdfd34c);
				aj_bottom_homePageTextView.setTextColor(0xff6d7463);
				aj_bottom_friendsTextView.setTextColor(0xff6d7463);
				aj_bottom_gameTextView.setTextColor(0xff6d7463);

				aj_bottom_homePageSeletedBg.setVisibility(View.GONE);
				aj_bottom_friendsSeletedBg.setVisibility(View.GONE);
				aj_bottom_gameSeletedBg.setVisibility(View.GONE);
				aj_bottom_rankSeletedBg.setVisibility(View.VISIBLE);
				aj_bottom_rankSeletedBg.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
																					 "drawable",
																					 "aj_rank_selected"));

				break;
		}
		// The home handler differs from the other three: when home is already the current tab, it
		// may start a new home page instead of only finishing activities.
		aj_bottom_homePage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (m_tabIndex == 0) {
					boolean	intent_WithHomePage;
					// Read from the intent that started the hosting activity; it is false when the
					// extra is absent. The cast requires the context to be an AJActivity.
					intent_WithHomePage = ((AJActivity)context).getIntent().getBooleanExtra("WithHomePage",
																							false);
					// When the extra is true, a new AJHomePage is started with request=true, and
					// FinishAllActivities(false) is then called. Otherwise only
					// FinishAllActivities(true) runs and no activity is started.
					if (intent_WithHomePage) {
						Intent intent = new Intent();
						intent.setClass(context,
										AJHomePage.class);
						intent.putExtra("request",
										true);
						context.startActivity(intent);
						AJGlobalInfo.FinishAllActivities(false);
					} else {
						AJGlobalInfo.FinishAllActivities(true);
					}

				} else {
					// Switching to home from another tab passes tabIndex 0 to AJHomePage.
					Intent intent = new Intent(context,
											   AJHomePage.class);
					intent.putExtra("tabIndex",
									0);
					// The overridePendingTransition(0, 0) call right after this start turns off
					// the enter and exit animations for the switch. It has to come right after
					// startActivity to apply to it.
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(0,
																  0);
					// Every switch to a different tab ends this way, with false, after the new
					// activity has been started.
					AJGlobalInfo.FinishAllActivities(false);
				}

			}
		});

		// Tapping friends while on tab 1 only calls FinishAllActivities(true). From any other tab,
		// it starts AJFriendListActivity with tabIndex 1.
		aj_bottom_friends.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (m_tabIndex == 1) {
					AJGlobalInfo.FinishAllActivities(true);
				} else {
					Intent intent = new Intent(context,
											   AJFriendListActivity.class);
					intent.putExtra("tabIndex",
									1);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(0,
																  0);
					AJGlobalInfo.FinishAllActivities(false);
				}

			}
		});

		// Tapping game while on tab 2 only calls FinishAllActivities(true). Otherwise it starts
		// AJGame, passing its own index 2 as tabIndex.
		aj_bottom_game.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (m_tabIndex == 2) {
					AJGlobalInfo.FinishAllActivities(true);
				} else {
					Intent intent = new Intent(context,
											   AJGame.class);
					intent.putExtra("tabIndex",
									2);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(0,
																  0);
					AJGlobalInfo.FinishAllActivities(false);
				}

			}
		});
		// Tapping rank while on tab 3 only calls FinishAllActivities(true). Otherwise it starts
		// AJGameRankSelectActivity with tabIndex 3.
		aj_bottom_rank.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (m_tabIndex == 3) {
					AJGlobalInfo.FinishAllActivities(true);
				} else {
					Intent intent = new Intent(context,
											   AJGameRankSelectActivity.class);
					intent.putExtra("tabIndex",
									3);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(0,
																  0);
					AJGlobalInfo.FinishAllActivities(false);
				}

			}
		});
	}
}
