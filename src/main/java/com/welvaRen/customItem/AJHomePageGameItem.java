/*
 * Builds one home-page game card from an inflated layout. The constructor stores the starting
 * values, findViewById resolves every child view and installs touch feedback, and setResource
 * writes the starting text; that order is required because setResource reads the views
 * findViewById assigns. The honor, rank, friends and introduction rows and the invite button each
 * switch to pressed colors or drawables on ACTION_DOWN and restore them on ACTION_UP or
 * ACTION_CANCEL. Every listener returns false, so click listeners that callers attach through the
 * getters still fire. The Set methods later overwrite the displayed values, and SetGameImageURL
 * passes icon loading to AJImageView.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageView;

public class AJHomePageGameItem extends View{

	/**
	 * Starting values that setResource renders once; the Set methods change the views directly and
	 * do not update these fields.
	 */
	private int totallHonorValue;
	private int presentHonorValue;
	private String gamename;
	private int friendNum;
	private int rankValue;
	private Bitmap gameIconBitmap;
	
	private Context context;
	private View view;
	
	
	/**
	 * Resolved by name in findViewById; each Set method assumes its view was found in the layout.
	 */
	private AJImageView aj_gameIcon_ImageView;
	private TextView aj_gameName_Textview;
	private TextView aj_honor_Textview;
	private TextView aj_honorValue_Textview;
	private TextView aj_rankTextView;
	private TextView aj_rankValueTextView;
	private TextView aj_friends_TextView;
	private TextView aj_friendsNum_TextView;
	private Button m_invitateFriendsButton;
	
	/**
	 * Row containers made clickable and given press feedback; returned by the getters so callers
	 * can attach click listeners.
	 */
	private View m_honorRelayout;
	private View m_rankRelayout;
	private View m_friendsRelayout;
	private View m_gameIntroductionRelayout;
	private ImageView m_ajImageGap;
	
	public AJHomePageGameItem(Context _context,Bitmap _gameIconBitmap,String _gamename,int _totallHonorValue,int _presentHonorValue,int _rankValue,int _friendNum){
		super(_context);
		this.context = _context;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflating with a null parent means the root's layout params are not applied until the
		// caller adds getView to a parent.
		view = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"layout","aj_mainpagegame_item"),null);
		
		this.gameIconBitmap = _gameIconBitmap;
		
		this.totallHonorValue = _totallHonorValue;
		this.gamename = _gamename;
		this.presentHonorValue = _presentHonorValue;
		this.friendNum = _friendNum;
		this.rankValue = _rankValue;
		
		// setResource must follow findViewById, since it writes into the TextViews that
		// findViewById assigns.
		findViewById();
		setResource();
		
	}
	
	/**
	 * This private no-argument method is separate from View.findViewById(int); it searches the
	 * inflated layout, not this wrapper View.
	 */
	private void findViewById(){
		aj_gameIcon_ImageView = (AJImageView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_mainGameItem_gameIconImageView"));
		aj_gameName_Textview = (TextView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_mainGameItem_gameNameTextView"));
		aj_honor_Textview = (TextView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_mainGameItem_honorTextView"));
		aj_honorValue_Textview = (TextView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_mainGameItem_honorValueTextView"));
		aj_rankTextView = (TextView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_mainGameItem_rankTextView"));
		aj_rankValueTextView = (TextView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_mainGameItem_rankValueTextView"));
		aj_friends_TextView = (TextView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_mainGameItem_friendsTextView"));
		aj_friendsNum_TextView = (TextView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_mainGameItem_friendValueTextView"));
		m_invitateFriendsButton = (Button)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_mainGameItem_invitateFriends_bt"));
		m_honorRelayout = view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_mainGameItem_honorRelayout"));
		m_rankRelayout = view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_mainGameItem_rankRelayout"));
		m_friendsRelayout = view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_mainGameItem_friendsRelayout"));
		m_gameIntroductionRelayout = view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_mainGameItem_introductionRelativelayout"));
		m_ajImageGap = (ImageView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_mainGameItem_gapImage"));
		
		// The dash bitmap is tiled in both directions, so the gap image repeats the pattern across
		// its whole area instead of stretching one copy.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_small_dash"));
		BitmapDrawable  bd = new BitmapDrawable(bitmap);
    	bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    	bd.setDither(true);
    	m_ajImageGap.setBackgroundDrawable(bd);
    	
    	// Clickable rows report that they handle ACTION_DOWN, so they go on to receive the
    	// ACTION_UP or ACTION_CANCEL that restores their resting colors.
    	m_honorRelayout.setClickable(true);
    	m_rankRelayout.setClickable(true);
    	m_friendsRelayout.setClickable(true);
    	m_gameIntroductionRelayout.setClickable(true);
    	
    	m_honorRelayout.setOnTouchListener(new OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == event.ACTION_DOWN){
					
					// Pressed state: the row background is highlighted and both labels switch to
					// AJGlobalInfo.ItemTextColorPressed.
					m_honorRelayout.setBackgroundColor(0xffefd94d);
					aj_honorValue_Textview.setTextColor(AJGlobalInfo.ItemTextColorPressed);
					aj_honor_Textview.setTextColor(AJGlobalInfo.ItemTextColorPressed);
				}
				else if(event.getAction() == event.ACTION_UP || event.getAction() == event.ACTION_CANCEL){
					
					// Both release and cancellation restore the resting background and label
					// colors, so the row does not stay highlighted.
					m_honorRelayout.setBackgroundColor(0xffddedc3);
					aj_honorValue_Textview.setTextColor(0xff548726);
					aj_honor_Textview.setTextColor(0xff548726);
				}
				// Returning false lets the row's own touch handling run, so a click listener set
				// through getHonorView still fires.
				return false;
			}
    		
    	});
    	
    	m_rankRelayout.setOnTouchListener(new OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == event.ACTION_DOWN){
					
					m_rankRelayout.setBackgroundColor(0xffefd94d);
					aj_rankValueTextView.setTextColor(AJGlobalInfo.ItemTextColorPressed);
					aj_rankTextView.setTextColor(AJGlobalInfo.ItemTextColorPressed);
				}
				else if(event.getAction() == event.ACTION_UP || event.getAction() == event.ACTION_CANCEL){
					
					m_rankRelayout.setBackgroundColor(0xffddedc3);
					aj_rankValueTextView.setTextColor(0xff548726);
					aj_rankTextView.setTextColor(0xff548726);
				}
				return false;
			}
		    		
    	});
    	
    	m_friendsRelayout.setOnTouchListener(new OnTouchListener(){
    		
    		public boolean onTouch(View v, MotionEvent event) {
    			if(event.getAction() == event.ACTION_DOWN){
    				
    				m_friendsRelayout.setBackgroundColor(0xffefd94d);
    				aj_friendsNum_TextView.setTextColor(AJGlobalInfo.ItemTextColorPressed);
    				aj_friends_TextView.setTextColor(AJGlobalInfo.ItemTextColorPressed);
    			}
    			else if(event.getAction() == event.ACTION_UP || event.getAction() == event.ACTION_CANCEL){
    				
    				m_friendsRelayout.setBackgroundColor(0xffddedc3);
    				aj_friendsNum_TextView.setTextColor(0xff548726);
    				aj_friends_TextView.setTextColor(0xff548726);
    			}
    			return false;
    		}
    		
    	});
    	
    	m_gameIntroductionRelayout.setOnTouchListener(new OnTouchListener(){
    		
    		public boolean onTouch(View v, MotionEvent event) {
    			if(event.getAction() == event.ACTION_DOWN){
    				
    				m_gameIntroductionRelayout.setBackgroundColor(0xffefd94d);
    				aj_gameName_Textview.setTextColor(AJGlobalInfo.ItemTextColorPressed);
    			}
    			else if(event.getAction() == event.ACTION_UP || event.getAction() == event.ACTION_CANCEL){
    				
    				// The introduction row rests on a different background from the other rows and
    				// restores the shared ItemTextColorUnPressed.
    				m_gameIntroductionRelayout.setBackgroundColor(0xffffffff);
    				aj_gameName_Textview.setTextColor(AJGlobalInfo.ItemTextColorUnPressed);
    			}
    			return false;
    		}
    		
    	});
    	
    	// The invite button switches between the pressed and resting drawables and text colors, on
    	// the same press and release rule as the rows.
    	m_invitateFriendsButton.setOnTouchListener(new OnTouchListener(){
    		
    		public boolean onTouch(View v, MotionEvent event) {
    			if(event.getAction() == event.ACTION_DOWN){
    				
    				m_invitateFriendsButton.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_imagebutton_pressed"));
    				m_invitateFriendsButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
    			}
    			else if(event.getAction() == event.ACTION_UP || event.getAction() == event.ACTION_CANCEL){
    				
    				m_invitateFriendsButton.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_imagebutton"));
    				m_invitateFriendsButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
    			}
    			return false;
    		}
    		
    	});
	}
	
	
	/**
	 * Each view is skipped if the layout lacks it; the honor text is present over total, so 3 and
	 * 10 give "3/10".
	 */
	private void setResource(){
		if(aj_gameName_Textview != null && gamename != null)
		{
			aj_gameName_Textview.setText(gamename);
		}
		
		if(aj_honorValue_Textview != null)
		{
			aj_honorValue_Textview.setText(new StringBuilder(String.valueOf(presentHonorValue)).append("/").append(totallHonorValue).toString());
		}
		
		if(aj_rankValueTextView != null)
		{
			// Rank and friend count are shown as plain decimals, so a rank of 0 shows "0".
			aj_rankValueTextView.setText(""+rankValue);
		}
		if(aj_friendsNum_TextView != null)
		{
			aj_friendsNum_TextView.setText(""+friendNum);
		}
	}

	
	
	public View getView(){
		return view;
	}
	
	
	/************* Methods Below : updating infomation on homepage ***************/
	
	/**
	 * 功能： 设置游戏名
	 * @param gameName：String 传入游戏名 
	 */
	public void SetGameName(String gameName)
	{
		// A null name leaves the current text unchanged.
		if(gameName != null)
		{
			aj_gameName_Textview.setText(gameName);
		}

	
	}
	/**
	 * 功能：根据Url更新游戏图标
	 * @param url：String 传入游戏图标URL
	 */
	public void SetGameImageURL(String url, boolean forceUpdate)
	{

		// When forceUpdate is true this passes FORCE_UPDATE, otherwise TIME_INTERVAL, along with
		// the game id held by the AppleJuice singleton.
		aj_gameIcon_ImageView.LoadGameWithURL(url, forceUpdate ? AJURLService.UpdateStrategy.FORCE_UPDATE : AJURLService.UpdateStrategy.TIME_INTERVAL, AppleJuice.GetInstance().m_gameID);
	}
	
	/**
	 * 功能： 设置排名
	 * @param rank ：用户的排名
	 */
	public void SetRankValue(int rank)
	{
		// Shows the decimal form as given, so -1 shows "-1".
		aj_rankValueTextView.setText(Integer.toString(rank));
	}
	
	/**
	 * 功能：  这里填写好友数量
	 * @param numFriends： 这里填写好友数量
	 */
	public void SetGameFriends(int numFriends)
	{
		aj_friendsNum_TextView.setText(Integer.toString(numFriends));
	}
	
	
	/*
	 * 功能： 获奖情况，前面为已获得的勋章数量，后面是该游戏勋章的总数量
	 * @param unlockHonors： 获得的勋章数量
	 * @param totalHonors： 勋章总数
	 */
	public void SetHonorInfo(int unlockHonors, int totalHonors)
	{
		// Uses the same layout as setResource, so 5 and 20 give "5/20".
		aj_honorValue_Textview.setText(String.format("%d/%d", unlockHonors, totalHonors));
	}
	
	/**
	 * 功能： 获得“呼叫玩家”按钮的引用
	 */
	public Button getButton()
	{
		// The touch listener only changes appearance; the caller supplies the click action.
		return m_invitateFriendsButton;
	}
	
	/***********End of  updating infomation on homepage*****************/
	
	public View getHonorView(){
		// Because the row touch listeners return false, click listeners attached to these views
		// still fire.
		return m_honorRelayout;
	}
	
	public View getRankView(){
		return m_rankRelayout;
	}
	
	public View getFriendsView(){
		return m_friendsRelayout;
	}
	
	public View getGameIntroduction(){
		return m_gameIntroductionRelayout;
	}

}
