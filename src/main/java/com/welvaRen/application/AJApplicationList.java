/*
 * Shows a paged grid of other apps, with each tap launching an installed app or offering its
 * download. onCreate measures how many items fit on a page and builds pages from the list cached
 * by AJAppManager. The first onResume asks the server for a list version. If that version is
 * newer, or nothing is cached, the list is fetched in batches, saved, and the pages are rebuilt
 * from it. Loading state (m_isShowLoading) blocks the menu key and trackball until a callback
 * closes it.
 */
package com.welvaRen.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaRen.AppleJuice;
import com.welvaRen.customItem.AJAppIndexItem;
import com.welvaRen.customItem.AJLoadingView;
import com.welvaRen.customItem.AJNaviBar;
import com.welvaRen.network.AJErrorNo;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TCSMoreAppGetVerRes;
import com.welvaRen.network.protocol.TCSMoreAppPkg;
import com.welvaRen.network.protocol.TCSMoreAppRes;
import com.welvaRen.network.requests.AJApplicationRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Page-change callbacks reach setIndexChange through the AJPageChangeInterface that m_aJAppScroll
 * receives in findViewById.
 */
public class AJApplicationList extends Activity implements AJPageChangeInterface{
	private int m_NumColumns = 4;
	/**
	 * Fallback item height, kept only when the inflated item view measures as zero.
	 */
	private int m_itemHeight = 100;
	/**
	 * Height reserved for the page indicator when computing how many rows fit on a page.
	 */
	private int m_indexLayoutHeight = 50;
	private ArrayList<Integer> gameIdList;
	private ArrayList<AJApplicationData> localAppList;
	private ArrayList<String> appNameList;
	private ArrayList<String> appUriList;
	private ArrayList<String> appDownUrlList;
	private ArrayList<Integer> appVersionList;
	private ArrayList<AJApplicationData> netDataAppList;
	private AJAppIndexItem m_aJAppIndexItem;
	private LinearLayout m_indexLayout;
	private int m_appPageCount;
	public static int screenWidth;
	public int screenHeight;
	private RelativeLayout m_rootLayout;
	private LinearLayout m_titleLayout;  
	protected AJNaviBar m_naviBar = null;
	private boolean m_firstAppear;
	private boolean hasLocalData;
	/**
	 * startNum, reqNum and reqfinishedNum drive the batched list request; initRuestPara resets
	 * them before a manual refresh.
	 */
	private int startNum=0;
	private int reqNum = 10;
	private int reqfinishedNum = 0;
	/**
	 * Fixed key under which the list version is read from and written to the AJAppManager
	 * database.
	 */
	private long localVersionKey = 1000000L;
	private long localVersion;
	/**
	 * Newer version reported by the last check; it is stored once its list has arrived.
	 */
	private long serverVersion;
	private long m_uin;
	private AJAppScroll m_aJAppScroll;
	private int m_maxCountPerPage;
	private AJAppManager aJAppManager;
	private LinearLayout m_loadingLayout;
	private boolean m_isShowLoading;
	
	/**
	 * The steps run in a fixed order: views are looked up before the title bar is added, and
	 * doLocalAction must set m_maxCountPerPage before setLocalView divides by it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"layout","aj_application_list"));
		
		AJTools.GetScreenHeight(this);
		AJTools.GetScreenWidth(this);
		
		findViewById();
		getData();
		setContentView();
		
		doLocalAction();
		setLocalView();
	}

	/**
	 * The ids are resolved by name at run time through AJTools.reflectResouce against
	 * AJGlobalInfo.game_R_className, so a renamed resource fails here, not at build time.
	 */
	private void findViewById() {
		m_aJAppScroll = (AJAppScroll) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_application_layout"));
		m_aJAppScroll.setIndexUI(this);
		
		m_indexLayout = (LinearLayout)findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_application_indexLayout"));
		m_rootLayout = (RelativeLayout)findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_application_rootLayout"));
		m_titleLayout = (LinearLayout)findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_application_titleLayout"));
	}
	
	/**
	 * Without extras m_uin stays 0 and is still sent in both requests.
	 */
	private void getData(){
		Bundle extras = getIntent().getExtras();
		if(extras !=null){
						
			m_uin = extras.getLong("m_Uin");
		}
	}
	
	private void initRuestPara(){
		startNum=0;
		reqNum = 10;
		reqfinishedNum = 0;
	}
	
	/**
	 * The background follows orientation: width below height picks the portrait drawable,
	 * otherwise the landscape one.
	 */
	private void setContentView(){
		m_naviBar = new AJNaviBar(this);
		m_naviBar.setNaviBarBg(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_activity_navbar_bg"));
		m_naviBar.SetActivityTitle("更多应用");
		m_titleLayout.addView(m_naviBar);
		
		if(screenWidth<screenHeight){
			m_rootLayout.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_app_pbg"));
		}else{
			m_rootLayout.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_app_lbg"));
		}
	}
	
	private void doLocalAction(){
		// A spec of 1 has mode bits zero, which is UNSPECIFIED, so the bar reports its natural
		// height before any layout pass.
		m_naviBar.measure(1,1);
		int naviBarHeight = m_naviBar.getMeasuredHeight();
		int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		View view = LayoutInflater.from(this).inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"layout","aj_app_item"), null);
		AJAppItem aJAppItem = new AJAppItem();
		aJAppItem.mAppIcon = (ImageView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_appIcon"));
		aJAppItem.mAppName = (TextView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_appText"));
		view.measure(1,1);
		if(view.getMeasuredHeight()!=0){
			m_itemHeight = view.getMeasuredHeight();
		}
		
		// Columns times whole rows that fit below the bar and indicator. Example: height 800, bar
		// 80, indicator 50, item 100 gives (800-80-50)/100 = 6 rows, so 4*6 = 24 items per page.
		m_maxCountPerPage = m_NumColumns*((displayHeight-naviBarHeight-m_indexLayoutHeight)/m_itemHeight);
		
	}
	
	@Override
	public void onResume() {		
		super.onResume();		
		// m_firstAppear starts false, so only the first resume starts a version check; later ones
		// rely on the menu refresh.
		if(!m_firstAppear){
			ShowLoadingScreen();
			//获取版本信息
			checkVersion();
			m_firstAppear = true;
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(aJAppManager != null)
			aJAppManager.closeDB();
	}
	
	/**
	 * Fills localAppList from the cached columns and adds one GridView per page using
	 * localListener. With no cached names nothing is added and hasLocalData stays false, which
	 * makes HandleCheckVersion fetch the full list.
	 */
	private void setLocalView(){
		localAppList = new ArrayList<AJApplicationData>();
		aJAppManager = new AJAppManager(this);
		aJAppManager.openDB();
		appNameList = aJAppManager.getGameStringSet("APPNAME");
		gameIdList = aJAppManager.getGameIntSet("GAMEID");
		appUriList = aJAppManager.getGameStringSet("APPURI");
		appDownUrlList = aJAppManager.getGameStringSet("DOWNURL");
		appVersionList = aJAppManager.getGameIntSet("VERSION");
		localVersion = aJAppManager.getVersion(localVersionKey);
		
		if(appNameList!=null && appNameList.size()>0){
			hasLocalData = true;
			for(int i=0;i<appNameList.size();i++){
				AJApplicationData ad = new AJApplicationData();
				// The five column lists are read by the same index, so the other four must each have
				// at least as many entries as appNameList.
				ad.gameId = gameIdList.get(i);
				ad.m_appAppUri = appUriList.get(i);
				ad.m_packageName = ad.m_appAppUri;
				ad.m_appDownUrl = appDownUrlList.get(i);
				ad.m_appVersion = appVersionList.get(i);
				ad.m_appName = appNameList.get(i);
				localAppList.add(ad);
			}
			int appTotalCount = appNameList.size();
			m_appPageCount = 0;
			// Page count rounds up: 50 apps at 24 per page gives 50/24 + 1 = 3 pages, while 48
			// gives exactly 2.
			if(appTotalCount%(m_maxCountPerPage) ==0){
				m_appPageCount = appTotalCount/(m_maxCountPerPage);
			}else{
				m_appPageCount = appTotalCount/(m_maxCountPerPage) + 1;
			}
			for(int i=0;i<m_appPageCount;i++){
				GridView gridView = new GridView(this);
				gridView.setAdapter(new AJAppAdapter(this,i,m_maxCountPerPage,localAppList));
				gridView.setNumColumns(m_NumColumns);
				gridView.setVerticalScrollBarEnabled(false);
				gridView.setOnItemClickListener(localListener);
				m_aJAppScroll.addView(gridView);
			}
			// The indicator is created only if none exists yet.
			if(m_aJAppIndexItem == null){
				m_aJAppIndexItem = new AJAppIndexItem(this,m_appPageCount,0);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				m_indexLayout.addView(m_aJAppIndexItem.getView(),lp);
				
			}
		}else{
			return;
		}
	}
	
	/**
	 * Guarded by m_isShowLoading, so repeated calls neither stack views nor re-add the
	 * AJLoadingView; the layout is looked up and filled once.
	 */
	public void ShowLoadingScreen(){
		if(m_isShowLoading == false){
			m_isShowLoading = true;
			if(m_loadingLayout == null){
				m_loadingLayout = (LinearLayout)findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_application_loadingLayout"));
				
				View loadingView = new AJLoadingView(this,"正在载入中...").getView();
				m_loadingLayout.addView(loadingView);
			}
			m_loadingLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Clears m_isShowLoading even when no loading layout was ever created, which re-enables the
	 * menu key and trackball.
	 */
	private void closeLoading(){
		if(m_loadingLayout != null){
			m_loadingLayout.setVisibility(View.GONE);
		}
		m_isShowLoading = false;
	}
	
	/**
	 * Every fetched app, and a newer server version, is saved to the database, then all pages
	 * are rebuilt from the network list. The indicator restarts at page 0 and clicks now read
	 * netDataAppList instead of localAppList.
	 */
	private void showUpdateView(){
		for(int i=0;i<netDataAppList.size();i++){
			AJApplicationData ap = netDataAppList.get(i);
			aJAppManager.saveAppData(ap.gameId, ap.m_appName, ap.m_appDownUrl, ap.m_appAppUri,ap.m_appVersion);
		}
		if(serverVersion > localVersion){
			localVersion = serverVersion;
			aJAppManager.saveAppVersion(localVersionKey, localVersion);
		}
		
		// Same round-up as setLocalView, applied to the network list size.
		m_appPageCount = 0;
		if(netDataAppList.size()%(m_maxCountPerPage) ==0){
			m_appPageCount = netDataAppList.size()/(m_maxCountPerPage);
		}else{
			m_appPageCount = netDataAppList.size()/(m_maxCountPerPage) + 1;
		}
		
		m_aJAppScroll.removeAllViews();
		m_indexLayout.removeAllViews();
		m_aJAppIndexItem = new AJAppIndexItem(this,m_appPageCount,0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
			(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		m_indexLayout.addView(m_aJAppIndexItem.getView(),lp);
		for(int i=0;i<m_appPageCount;i++){
			GridView gridView = new GridView(this);
			gridView.setAdapter(new AJAppAdapter(this,i,m_maxCountPerPage,netDataAppList));
			gridView.setNumColumns(m_NumColumns);
			gridView.setVerticalScrollBarEnabled(false);
			gridView.setOnItemClickListener(listener);
			m_aJAppScroll.addView(gridView);
		}
		// Marks data as present, so a later check with no newer version only shows the up-to-date
		// toast.
		hasLocalData = true;
	}
	
	/**
	 * The reply arrives in HandleCheckVersion; both steps of the exchange run only through these
	 * callbacks.
	 */
	private void checkVersion(){
		AJApplicationRequest.RequestAppVersion(m_uin, AppleJuice.GetInstance().m_gameID,
				3L,1L,new IRequestCallBack()
		{			
			@Override
			public void RequestFinished(HashMap<String, Object> retMap)
			{
				HandleCheckVersion(retMap);				
			}			
		});		
	}
	
	/**
	 * Each call asks for reqNum items from startNum; HandleRequestApp advances startNum and calls
	 * back here until the total is reached.
	 */
	private void getNetWorkForLastestData(){
		if(netDataAppList ==null){
			netDataAppList = new ArrayList<AJApplicationData>();
		}
		AJApplicationRequest.RequestAppList(m_uin, AppleJuice.GetInstance().m_gameID,1L,startNum,reqNum, new IRequestCallBack()
		{
			@Override
			public void RequestFinished(HashMap<String, Object> retMap)
			{
				HandleRequestApp(retMap);
			}
		});
	}
	
	/**
	 * Compares against the top activity of the most recent running task, so messages are shown
	 * only while this screen is in front.
	 */
	public boolean checkIsShowAppActivity(String activityName){
		if(activityName == null){
			return false;
		}else{
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);  
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			return cn.getClassName().endsWith(activityName);
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(m_isShowLoading && keyCode == KeyEvent.KEYCODE_MENU){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
		
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if(m_isShowLoading){
			return true;
		}
		return super.onTrackballEvent(event);
	}
	
	private void HandleCheckVersion(HashMap<String, Object> retMap){
		// A missing errorNo counts as success; only a non-zero value closes loading and stops.
		Integer errorNo = (Integer) retMap.get("errorNo");
		
		if(errorNo !=null && errorNo !=0){
			int ret = errorNo.intValue();
			if (ret != 0)
			{
				closeLoading();
				//我的页面跳走,不显示错误提示
				if(checkIsShowAppActivity(AJApplicationList.class.getName()))
				{
					String errorDesc = AJErrorNo.sGetErrorDescription(ret);
					AJTools.makeText(this, errorDesc,Toast.LENGTH_LONG).show();
				}
				return;
			}
		}
		
		// The reply body bytes in the "data" package are unpacked into the version response.
		TCSMoreAppGetVerRes tCSMoreAppGetVerRes = new TCSMoreAppGetVerRes();
		
		TCSMoreAppPkg tCSMoreAppPkg = (TCSMoreAppPkg) retMap.get("data");
		tCSMoreAppGetVerRes.UnPack(tCSMoreAppPkg.stBody.szData);
		
		// A newer server version is saved only with its list (showUpdateView), so a failed list
		// request is fetched again on the next check. Otherwise a list is fetched only when
		// nothing is stored locally. Either way the list is cleared first so pages are not
		// appended twice.
		if(tCSMoreAppGetVerRes.dwServerVer > localVersion){
			serverVersion = tCSMoreAppGetVerRes.dwServerVer;
			if(netDataAppList != null){
				netDataAppList.clear();
			}
			getNetWorkForLastestData();
			
		}else{
			if(hasLocalData){
				if(checkIsShowAppActivity(AJApplicationList.class.getName())){
					AJTools.makeText(this, "您现在的应用已经是最新的了", Toast.LENGTH_SHORT).show();
				}
				closeLoading();
			}else{
				if(netDataAppList != null){
					netDataAppList.clear();
				}
				getNetWorkForLastestData();
			}
		}
	}
	
	/**
	 * Appends each batch to netDataAppList. Example with total 25 and batches of 10: 10+0 < 25 and
	 * 10+10 < 25 each request again from 10 and 20; the last 5 make 25, which is not below 25, so
	 * the list is shown.
	 */
	private void HandleRequestApp(HashMap<String, Object> retMap){
		Integer errorNo = (Integer) retMap.get("errorNo");
		
		if(errorNo !=null && errorNo !=0){
			int ret = errorNo.intValue();
			if (ret != 0)
			{
				closeLoading();
				//我的页面跳走,不显示错误提示
				if(checkIsShowAppActivity(AJApplicationList.class.getName()))
				{
					String errorDesc = AJErrorNo.sGetErrorDescription(ret);
					AJTools.makeText(this, errorDesc,Toast.LENGTH_LONG).show();				
				}
				return;
			}
		}
		
		// Same error handling as HandleCheckVersion: a non-zero errorNo closes loading and drops
		// the batches gathered so far without saving them.
		TCSMoreAppRes tCSMoreAppRes = new TCSMoreAppRes();		
		TCSMoreAppPkg tCSMoreAppPkg = (TCSMoreAppPkg) retMap.get("data");
		tCSMoreAppRes.UnPack(tCSMoreAppPkg.stBody.szData);
		
		//如果请求的个数+之前请求完成的个数小于总个数
		if(tCSMoreAppRes.dwRetCount + reqfinishedNum < tCSMoreAppRes.dwTotalCount){
			reqfinishedNum += tCSMoreAppRes.dwRetCount;
			startNum +=tCSMoreAppRes.dwRetCount;
			
			// i and j advance together, so each entry is read from astAppLists at the same index.
			for(int i=0,j=0;i<tCSMoreAppRes.dwRetCount;i++,j++){
				AJApplicationData aj = new AJApplicationData();
				aj.gameId = tCSMoreAppRes.astAppLists[j].dwAppID;
				aj.m_appDownUrl = tCSMoreAppRes.astAppLists[j].szUrl;
				aj.m_appName = tCSMoreAppRes.astAppLists[j].szAppName;
				aj.m_iconUrl = tCSMoreAppRes.astAppLists[j].szIcon;
				aj.m_packageName = aj.m_appAppUri = tCSMoreAppRes.astAppLists[j].szSchema;
				netDataAppList.add(aj);
			}
			
			getNetWorkForLastestData();
		}else{
			// The final batch is copied exactly like the others before loading closes and
			// showUpdateView saves and rebuilds.
			for(int i=0,j=0;i<tCSMoreAppRes.dwRetCount;i++,j++){
				AJApplicationData aj = new AJApplicationData();
				aj.gameId = tCSMoreAppRes.astAppLists[j].dwAppID;
				aj.m_appDownUrl = tCSMoreAppRes.astAppLists[j].szUrl;
				aj.m_appName = tCSMoreAppRes.astAppLists[j].szAppName;
				aj.m_iconUrl = tCSMoreAppRes.astAppLists[j].szIcon;
				aj.m_packageName = aj.m_appAppUri = tCSMoreAppRes.astAppLists[j].szSchema;
				netDataAppList.add(aj);
			}
			
			closeLoading();
			showUpdateView();
		}
	}
	
	//检测apk是否已安装
	private boolean checkInstall(String pakageName){
		// Only the exact string "installed" counts as installed.
		String packageStat = AJTools.isInstalledApp(this, pakageName,true);
		return packageStat.equals("installed");
	}
	
	//调用下载安装程序
	private void callDownApp(final String url){
		// URLUtil.isNetworkUrl accepts only http and https addresses, so any other scheme gets the
		// bad-address toast and no dialog.
		if(url ==null || !URLUtil.isNetworkUrl(url)){
			AJTools.makeText(this, "下载地址有误", Toast.LENGTH_SHORT).show();
			return;
		}
		 new AlertDialog.Builder(this)       
		 .setTitle("提示")       
		 .setMessage("您还未安装此游戏，是否下载")       
		 .setPositiveButton("下载", new DialogInterface.OnClickListener() {         
			 // The download is handed to whatever activity handles ACTION_VIEW for the URL; this
			 // screen does not track it.
			 public void onClick(DialogInterface dialog, int whichButton) {           
				 Uri uri = Uri.parse(url); 
				 Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				 startActivity(intent);  
			}       
		 })       
		 .setNegativeButton("取消", new DialogInterface.OnClickListener() {         
			 // Cancel does nothing more; the dialog is dismissed by the builder's default
			 // behaviour.
			 public void onClick(DialogInterface dialog, int whichButton) {           
				 
			}       
		 })              
		 .show();	
	}
	
	//调用已安装应用
	private void callLocalApp(String uri){
		if(uri==null){
			AJTools.makeText(this, "该游戏不存在", Toast.LENGTH_SHORT).show();
		}else{
			// uri is the app's package (the server's schema); its launcher activity is started.
			Intent intent = getPackageManager().getLaunchIntentForPackage(uri);
			startActivity(intent);
		}
	}
	
	/**
	 * Holder for an item's icon and name views; doLocalAction fills one only while measuring the
	 * item layout.
	 */
	class AJAppItem{
		ImageView mAppIcon;
		TextView mAppName;		
	}
	
	/**
	 * Attached to pages built from the network list in showUpdateView.
	 */
	public AdapterView.OnItemClickListener listener =new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id){
			// position counts within the tapped page; its adapter holds that page's apps.
			AJApplicationData ad = (AJApplicationData) parent.getItemAtPosition(position);
			if(checkInstall(ad.m_packageName)){
				callLocalApp(ad.m_appAppUri);
			}else{
				callDownApp(ad.m_appDownUrl);
			}
		}
	};
	
	/**
	 * Attached to pages built from the cached list in setLocalView; its body matches listener.
	 */
	public AdapterView.OnItemClickListener localListener =new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id){			
			// position counts within the tapped page; its adapter holds that page's apps.
			AJApplicationData ad = (AJApplicationData) parent.getItemAtPosition(position);
			if(checkInstall(ad.m_packageName)){
				callLocalApp(ad.m_appAppUri);
			}else{
				callDownApp(ad.m_appDownUrl);
			}
		}
	};
	
	/**
	 * Rebuilds the indicator from scratch on every page change, passing m_appPageCount and
	 * currentIndex to a new AJAppIndexItem.
	 */
	public void setIndexChange(int currentIndex) { 
	       m_indexLayout.removeAllViews();
	       LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
	       (LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	       m_aJAppIndexItem = new AJAppIndexItem(this,m_appPageCount,currentIndex);
	       m_indexLayout.addView(m_aJAppIndexItem.getView(),lp);

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater menuInflater = getMenuInflater();
		// The menu is resolved by name like the other resources; refresh is the only item acted
		// on.
		menuInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"menu","aj_activity_menu"), menu);
		SetMenuBackgroud();
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int item_id = item.getItemId();
		if(item_id == AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_activity_menu_refresh")){
			DoRefresh();
		}
		// Every item counts as handled, including unknown ids.
		return true;
	}
	
	/**
	 * Installs a LayoutInflater factory that intercepts only the icon menu item view, creates it
	 * itself and returns it; any other name returns null so the inflater builds it normally.
	 * Inflation failures are printed and fall back to null.
	 */
	private void SetMenuBackgroud(){
		getLayoutInflater().setFactory(
			new LayoutInflater.Factory(){
				public View onCreateView(String name, Context context, AttributeSet attrs){
					if (name.equals("com.android.internal.view.menu.IconMenuItemView")) {       
			            try {       
			                 LayoutInflater layoutInflater = getLayoutInflater();       
			                 final View view = layoutInflater.createView(name, null, attrs);        
			                 // The background is set in a posted runnable, so it runs after the
			                 // current message, once inflation of the item has returned.
			                 new Handler().post(new Runnable() {       
				                 public void run() {       
				                	 view.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_activity_menu_bg"));
			                 }       
			            });       
			            return view;       
			        } catch (InflateException e) {      
			            e.printStackTrace();       
			        } catch (ClassNotFoundException e) {       
			            e.printStackTrace();       
			        }       
			    }
			    return null;
			}
		});
	}
	
	/**
	 * Resets the batch counters first so the new fetch starts from item 0; HandleCheckVersion
	 * clears netDataAppList before fetching.
	 */
	private void DoRefresh(){
		initRuestPara();
		ShowLoadingScreen();
		checkVersion();
	};

}
