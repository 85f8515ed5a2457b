/*
 * Builds the home-page last-played list. The constructor inflates a container, and setView adds
 * one AJListItem row for each game up to maxItemCount, choosing each row's background by its
 * position. When there are more games than maxItemCount, it adds an AJSimpleListItem row that
 * pushes AJGame with gameType 1. Releasing a game row checks its install state through
 * AJTools.isInstalledApp and pushes AJGameInfo with the game id and that state. Both pushes cast
 * the context to AJActivity, so the context must be one. The update methods later change a built
 * row's name or icon by position.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.AJGame;
import com.welvaRen.ui.AJGameInfo;
import com.welvaRen.ui.common.AJActivity;

public class AJHomePageLastPlayedItem extends View {

	private Context context;
	private View view;
	
	/**
	 * Parallel arrays indexed by row position; iconUrl, bitmap and gameId are read for every built
	 * row, so each must be at least as long as the number of rows built.
	 */
	private int[] icon;
	private String gameName[];
	private long[] gameId;
	private Bitmap[] bitmap;
	private AJListItem[] aJListItemSet;
	private int maxItemCount;
	private String lastItemStr;
	private int lastItemIcon;
	private String[] iconUrl;
	
	private LinearLayout m_lastPlayedLinearlayout;
	
	private int id = 2130763024;
	private int tempId = 2130763024;
		
	/**
	 * The arrays are stored by reference and read only while setView builds the rows.
	 */
	public AJHomePageLastPlayedItem(Context _context, Bitmap[] _bitMap,String[] _iconUrl,String[] _gameName,int[] _icon,long[] _gameId, int _maxItemCount,String _lastItemStr,int _lastItemIcon){
		super(_context);
		context = _context;
		bitmap = _bitMap;
		gameName = _gameName;
		gameId = _gameId;
		icon = _icon;
		maxItemCount = _maxItemCount;
		lastItemIcon = _lastItemIcon;
		lastItemStr = _lastItemStr;
		iconUrl = _iconUrl;
		
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		view = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"layout","aj_mainpagelastplay_item"),null);
		m_lastPlayedLinearlayout = (LinearLayout)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_mainpagelastplayed_rootlayout"));
		
		setView();
	}
	
	
	private void setView(){
		// Rows are built only when gameName and icon are non-null and the same length; otherwise
		// the container stays empty and aJListItemSet stays null.
		if(gameName != null && icon != null && gameName.length == icon.length){
			// The array holds all games, but only the first tempCount slots are filled; with 5
			// games and a maximum of 3, slots 3 and 4 stay null.
			aJListItemSet = new AJListItem[gameName.length];
			
			int tempCount = gameName.length;
			// tempCount is the smaller of the game count and maxItemCount.
			if(tempCount >= maxItemCount)
				tempCount = maxItemCount;
				
			for(int i = 0; i<tempCount; i++)
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				// A URL with a bitmap passes both; a URL without one passes a null bitmap; with no
				// URL, any bitmap is ignored.
				if(iconUrl[i] != null)
				{
					
					if(bitmap[i] == null)
					{
						aJListItemSet[i] = new AJListItem(context,null,iconUrl[i],gameName[i],icon[i]);
					}
					else
					{
						aJListItemSet[i] = new AJListItem(context,bitmap[i],iconUrl[i],gameName[i],icon[i]);
					}
				
				}
				else
				{
					aJListItemSet[i] = new AJListItem(context,null,null,gameName[i],icon[i]);
				}
				
				// This local hides the view field; inside the loop it is the row's own view.
				View view = aJListItemSet[i].getView();
				
				
				// A single row gets the no-shadow background; the last row gets the up background
				// if the extra row follows and the no-shadow one if not; other rows alternate, top
				// at even and down at odd. With 4 games and a maximum of 3, that is top, down, up.
				// Setting a background can replace the view's padding with the drawable's, so the
				// left padding is read first and restored, and top, right and bottom become 0.
				if(tempCount == 1)
				{
					int iLeft = aJListItemSet[i].getTextView().getPaddingLeft();
					aJListItemSet[i].getTextView().setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_small_list_no_shadow_bg_selector"));
					aJListItemSet[i].getTextView().setPadding(iLeft, 0, 0, 0);
			
				}
				else if(i == tempCount - 1)
				{
					if(gameName.length > maxItemCount)
					{
						int iLeft = aJListItemSet[i].getTextView().getPaddingLeft();
						aJListItemSet[i].getTextView().setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_small_list_up_bg_selector"));
						aJListItemSet[i].getTextView().setPadding(iLeft, 0, 0, 0);
					}
					else
					{
						int iLeft = aJListItemSet[i].getTextView().getPaddingLeft();
						aJListItemSet[i].getTextView().setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_small_list_no_shadow_bg_selector"));
						aJListItemSet[i].getTextView().setPadding(iLeft, 0, 0, 0);
					}
					
				}
				else if(i%2 == 1)
				{
					int iLeft = aJListItemSet[i].getTextView().getPaddingLeft();
					aJListItemSet[i].getTextView().setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_small_list_down_bg_selector"));
					aJListItemSet[i].getTextView().setPadding(iLeft, 0, 0, 0);
				}
				else
				{
					int iLeft = aJListItemSet[i].getTextView().getPaddingLeft();
					aJListItemSet[i].getTextView().setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_small_list_top_bg_selector"));
					aJListItemSet[i].getTextView().setPadding(iLeft, 0, 0, 0);
				}
				m_lastPlayedLinearlayout.addView(view, lp);

				
				// The tap target is the row's TextView, and it carries that row's game id and
				// name.
				setListener(view,aJListItemSet[i].getTextView(),gameId[i],gameName[i],i);
				
			}
			
			
			if(gameName.length > maxItemCount)
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
				// Zero margins keep the extra row flush against the last game row.
				lp.setMargins(0, 0, 0, 0);
			
				
				AJSimpleListItem aJSimpleListItem = new AJSimpleListItem(context,lastItemStr,lastItemIcon);
				View view = aJSimpleListItem.getView();
				// Being clickable lets the row receive the ACTION_UP that follows ACTION_DOWN.
				view.setClickable(true);
				
				view.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_small_list_down_bg_selector"));
				
				view.setOnTouchListener(new OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						// Only ACTION_UP navigates; a cancelled gesture does nothing.
						if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
							if(event.getAction() == MotionEvent.ACTION_UP){
								myGameAction();
							}
						}
						return false;
					}
				});
				
				m_lastPlayedLinearlayout.addView(view, lp);
			}
		}
	}
	
	
	private void setListener(View aJListItemView,TextView aJListItemTextview,long gameId, String gameName, int position){
		if(aJListItemView != null)
		{
			// The null check is on the row view, but the clickable flag and listener go on its
			// TextView.
			aJListItemTextview.setClickable(true);
			aJListItemTextview.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
					
					}
					else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
						if(event.getAction() == MotionEvent.ACTION_UP){
						
							
							// The install state is checked on each release, not at build time, and
							// the string result goes unchanged into the bundle.
							String tempGameState = AJTools.isInstalledApp(context,gameName,false);
							gameInfoAction(gameId,tempGameState);
							
						}
					}
					return false;
				}
			});
		}
	}
	
	private void gameInfoAction(long gameId,String gameState)
	{
		// AJGameInfo receives the game id under "gameId" and the install state under
		// "installState".
		Bundle bundle = new Bundle();
        bundle.putLong("gameId", gameId);
        bundle.putString("installState", gameState);
        ((AJActivity)context).PushActivity(AJGameInfo.class,bundle);
	}
	
	private void myGameAction()
	{
		Bundle bundle = new Bundle();
        // The target receives gameType as the byte 1 under "gameType".
        bundle.putByte("gameType", (byte) 1);
        ((AJActivity)context).PushActivity(AJGame.class,bundle);
	}
	
	public View getView(){
		return view;
	}
	
	
	public void updateGameName(String gameName, int postion)
	{
		// postion must be below the number of rows built; slots past that are null even when the
		// array is longer.
		aJListItemSet[postion].upDateGameName(gameName);
	}
	
	public void updateGameIcon(Bitmap bm, int postion)
	{
		aJListItemSet[postion].upDateGameIcon(bm);
	}
	
}
