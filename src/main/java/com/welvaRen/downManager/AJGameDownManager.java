/*
 * Shows every game recorded in the local download database as a list row with its progress and
 * state, and lets the user pause, resume, install, uninstall, update or delete each one. On
 * creation the screen opens the database, fills a set of parallel per-game lists from it,
 * registers receivers for progress and finish broadcasts, and then asks the server for each game's
 * latest version one request at a time. The list adapter is attached only after the last reply.
 * While drawing, the adapter records each row's widgets by index so the receivers and the onResume
 * checks can update that row. Download tasks live in a static list shared by every instance and
 * are looked up by gameId.
 */
package com.welvaRen.downManager;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetAppInfoRes;
import com.welvaRen.network.requests.AJGameRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *游戏下载的管理界面
 */
public class AJGameDownManager extends AJActivity{
	
	/********************************************************/
	/**列表数据及界面控件***/
	/**@注：以下集合中同一下标的元素相互对应******/
	/***********比如:m_gameStateTextview的第1个元素，就和m_downValue的第1个元素一一对应***/
	private List<Map<String, Object>>m_gameAppList;           
	private ListView m_list;
	/**
	 * Filled by SetAtPosition from getView, so a slot holds null when its recycled view has moved
	 * to another row, and it is empty until the adapter draws.
	 */
	private ArrayList<TextView>m_gameStateTextview; //游戏的下载状态文本
	/**
	 * These TextViews are never placed in a layout; they only hold the percentage text, built in
	 * database row order by getDataFormDB and refreshed by the progress receiver.
	 */
	private ArrayList<TextView>m_downValue;   //放 TextView下载百分比值的集合
	/*******************************************/
	
	/*****************************************/
	/**游戏任务集合**/
	public static ArrayList<AJGameDownTask>m_ajGameDownTaskList;
	/***************************************/
	
	/********************************************/
	/**游戏id集合，图片集合，名称集合**/  //进入该页面时从数据库初始化
	private ArrayList<Integer>m_gameState;
	/**
	 * Sized from the name list but filled by a loop over the file-size list, so both database
	 * columns must have the same length.
	 */
	private Bitmap[] m_iconBitmap; //所有游戏图标的集合
	private ArrayList<String>m_gameName;
	private ArrayList<String>m_gameApkName; //Apk文件名称（在SD卡上）
	/**
	 * The key used to match broadcasts (the gameId extra), download tasks and database records to
	 * a row index.
	 */
	private ArrayList<Integer>m_gameId;
	private ArrayList<String>m_gameVersion; //界面游戏的版本号集合
	private ArrayList<String>m_packageName;
	/**
	 * The stored download URL, used when a paused or failed download is restarted; update actions
	 * use m_lastUrl instead.
	 */
	private ArrayList<String>m_url;
	/********************************************/
	
	/******************/
	/**自定义客户端apk本地地址*/
	public static String localPath=Environment.getExternalStorageDirectory().getPath()+"/appleJuice/downLoad";
	/***************/
	
	/******************/
	/**getVersion数字记录*/
	private int  updateCount;
	/**
	 * Incremented once per server reply, so it is both the index of the next game to query and the
	 * number of entries already added to m_lastestGameVersion and m_lastUrl.
	 */
	private int  startUpdateCount; //已经请求服务器端的数字(根据放入m_lastestGameVersion的位置)
	/******************/
	
	/*****版本更新字段标志设置******/
	private ArrayList<String>m_lastUrl;//最新更新链接地址
	/**
	 * Requests run strictly one after another, so the n-th reply belongs to m_gameId.get(n); a
	 * failed reply adds "" to keep that alignment.
	 */
	private ArrayList<String>m_lastestGameVersion;  //游戏最新版本集合（按请求次序加入，与m_gameVersion下标对应）
	/**end***/
	
	/******************************************************/
	/*******判断每一个Item的Button点击事件集合*******************/
	/**Item底部button状态改变***/
	private ArrayList<Button>m_updateButtonList;  //更新点击操作集合
	/**
	 * Rows added through SetAtPosition; all these widget lists are cleared by deleteResource and
	 * refilled as the rows are drawn again.
	 */
	private ArrayList<Button>m_deleButtonList; //数据删除集合
	private ArrayList<Button>m_middleButtonContinueSet;  //点击该按钮开始下载
	private ArrayList<Button>m_middleButtonInstallSet;	 //点击该按钮安装
	private ArrayList<Button>m_middleButtonPauseSet;    //点击该按钮暂停下载
	private ArrayList<Button>m_middleButtonUnstall;     //卸载
	/******************************************************/
	
	private MyAdapter myAdapter; 
	/**
	 * Static, so the database manager created by the first instance is reused by later ones and by
	 * code outside this screen.
	 */
	public static AJGameFileManager m_ajGameFileManager;
	ListenerReceiver downProgressReceiver; //下载过程接收状态广播
	FinishReceiver downFinishReceiver;//当文件下载完后的广播
	/**
	 * -1 means no pending action; a list position is stored when the installer or uninstaller is
	 * launched and is checked and reset in onResume.
	 */
	private int installActionPosition=-1; 
	private int unstallActionPosition=-1;
	/**
	 * init must run before checkUpDate, because init sets m_gameId and updateCount, which the
	 * version check reads.
	 */
	public void onCreate(Bundle _bundle)
	{
		super.onCreate(_bundle);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"layout","aj_gamemanager"));
		m_list=(ListView) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_gameManagerList"));
		SetTitle("游戏管理");
		init();
		// Starts the chained version requests; the adapter is attached to m_list only when the
		// chain reaches its last game.
		checkUpDate(); //开始检测游戏更新
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// FinishReceiver restarts a download (netWorkInfo 2) only while this flag is 1, so it has
		// to be set before any broadcast can reach the screen again.
		AJGameFileManager.downActivityTag=1; //数据操作可以开始(轻易不要移动位置)
		// Runs when the user returns from the system installer or uninstaller, which is when a
		// pending install or uninstall result can be read.
		checkInstallStatus();
		checkUnstallStatus();
		
	}
	
	@Override
	public void DoRequests() {
		
	}
	
	/**
	 * 检查是否安装完毕
	 */
	private void checkInstallStatus(){
		// Only one install is tracked at a time; launching a second install before returning
		// replaces the stored position.
		if(installActionPosition!=-1){
			// Matches by game name and compares the returned status string with "installed"; any
			// other value leaves the row unchanged.
			String appState=AJTools.isInstalledApp(this,this.m_gameName.get(installActionPosition), true); //判断该游戏是否已安装
			if(appState.equals("installed")){
				m_middleButtonInstallSet.get(installActionPosition).setVisibility(View.GONE);
				m_middleButtonUnstall.get(installActionPosition).setVisibility(View.VISIBLE);
				m_gameStateTextview.get(installActionPosition).setTextColor(0xFF6D7463);
				m_gameStateTextview.get(installActionPosition).setText("安装完毕");
				
				AJTools.makeText(this, "安装成功",Toast.LENGTH_SHORT).show();
				
			}
			// Reset even when the app is not installed, so a cancelled install is not checked
			// again on the next resume.
			installActionPosition=-1;
		}
	}
	
	private void checkUnstallStatus(){
		// Mirrors checkInstallStatus but acts when the app is no longer found, putting the row
		// back to the downloaded state with its install button.
		if(unstallActionPosition!=-1){
			String appState=AJTools.isInstalledApp(this,this.m_gameName.get(unstallActionPosition), true); //判断该游戏是否已安装
			Log.w("m_middleButtonUnstall size", m_middleButtonUnstall.size()+"");
			Log.w("unstallActionPosition", unstallActionPosition+"");
			if(!appState.equals("installed")){ //如果未安装，设置安装初始状态
				m_middleButtonUnstall.get(unstallActionPosition).setVisibility(View.GONE);
				m_middleButtonInstallSet.get(unstallActionPosition).setVisibility(View.VISIBLE);
				m_gameStateTextview.get(unstallActionPosition).setTextColor(0xFF6D7463);
				m_gameStateTextview.get(unstallActionPosition).setText("下载完毕");
				AJTools.makeText(this,"卸载完毕",Toast.LENGTH_SHORT).show();
			}
			// Cleared whatever the outcome, so only the first resume after launching the
			// uninstaller is examined.
			unstallActionPosition=-1;
		}
	}
	
	/*******************************************************************************/
	class ListenerReceiver extends BroadcastReceiver{
		/**
		 * Receives "progressUpdate" broadcasts carrying gameId, gameState and gameDate (a
		 * percentage) and rewrites the matching row's status text.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b=intent.getExtras();
			if(b!=null)
			{
				// Scans every row instead of stopping at the first match, so all rows with that id
				// are refreshed.
				for(int i=0;i<m_gameId.size();i++)
				{
					if(m_gameId.get(i)==b.getInt("gameId"))
					{
						// The size and null checks cover rows that have not been drawn yet and
						// slots emptied by SetAtPosition when a view was recycled to another row.
						if(i<m_gameStateTextview.size()&&m_gameStateTextview.get(i)!=null) //该行控件还未生成(或已给别的行复用)时不刷新
						{
							m_gameStateTextview.get(i).setTextColor(0xFF548726);
							// A gameState of 1 selects the paused label and any other value the
							// downloading label; both add the percentage, e.g. gameDate 45 gives
							// "下载中 45%".
							if(b.getInt("gameState")==1)
							{
								m_gameStateTextview.get(i).setText("暂停下载 "+b.getInt("gameDate")+"%");
							}
							else
								m_gameStateTextview.get(i).setText("下载中 "+b.getInt("gameDate")+"%");
							
							// Keeping m_downValue current means a later redraw of a paused row in
							// setActionForStatus shows the latest percentage rather than the value
							// read from the database.
							m_downValue.get(i).setText(String.valueOf(b.getInt("gameDate")+"%"));
							
						}
					}
				}
			}
		}
	}
	
	/**
	 * Handles "downFinish" broadcasts: netWorkInfo 1 drops the record and its file, 2 restarts the
	 * download, and any other value marks the row as finished. Every branch returns after the
	 * first matching row.
	 */
	class FinishReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b=intent.getExtras();
			if(b!=null)
			{
				for(int i=0;i<m_gameId.size();i++)
				{
					if(m_gameId.get(i)==b.getInt("gameId")) //根据id号标识
					{
						if(b.getInt("netWorkInfo")==1)
						{
							// A bad link clears the database record, the stored sizes, the partial
							// APK and the queued task, but the row stays in the list until the
							// screen is rebuilt.
							AJTools.makeText(AJGameDownManager.this,(m_gameName.get(i))+"下载文件链接有误",Toast.LENGTH_SHORT).show();
							m_ajGameFileManager.deleteLoadData(m_gameId.get(i));
							m_ajGameFileManager.clearLocalDownSize(m_gameId.get(i));//清除下载记录和下载的文件
							deleFileFormSDCord(localPath+"/"+m_gameApkName.get(i));
							AJGameDownManager.deleteTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, m_gameId.get(i)); 
							return;// 从待下载列表中删除无用的任务
						}
						else
						if(b.getInt("netWorkInfo")==2 && AJGameFileManager.downActivityTag==1)
						{
							// The old task is removed before the replacement is added, so the
							// shared list keeps at most one task for this game from this path.
							AJGameDownManager.deleteTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, m_gameId.get(i)); //先删除
							AJGameDownTask ajDownTask=new AJGameDownTask(AJGameDownManager.this,m_gameId.get(i),m_ajGameFileManager,m_url.get(i), m_gameApkName.get(i), m_gameName.get(i), m_packageName.get(i),m_gameVersion.get(i));
							// The thread-pool executor lets several downloads run at once instead
							// of queuing them on the serial default executor.
							ajDownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
							AJGameDownManager.m_ajGameDownTaskList.add(ajDownTask);
							
							return;// 重新开始下载任务
						}
						else{
							// Reloading the state from the database lets the row redraw in the
							// finished state when it is next drawn, even if it is not on screen
							// now.
							m_gameState.set(i, m_ajGameFileManager.getGameState(m_gameId.get(i))); //重绘该行时按数据库中的新状态显示
							// Only a row whose widgets are currently registered is switched to the
							// finished look with its install button visible.
							if(i<m_gameStateTextview.size()&&m_gameStateTextview.get(i)!=null) //该行控件还未生成(或已给别的行复用)时不刷新
							{
								m_gameStateTextview.get(i).setTextColor(0xFF6D7463);
								m_gameStateTextview.get(i).setText("下载完毕");
								m_middleButtonPauseSet.get(i).setVisibility(View.GONE);
								m_middleButtonContinueSet.get(i).setVisibility(View.GONE);
								m_middleButtonInstallSet.get(i).setVisibility(View.VISIBLE);
							}
							return;
						}
					}
				}
			}
		}
	}
	
	/**
	 * 监听整个下载动作
	 */
	public void downRegListener(){
		// Registered as not exported, so only broadcasts sent by this app reach the receiver;
		// onDestroy unregisters it.
		downProgressReceiver=new ListenerReceiver();
		IntentFilter intentfilter=new IntentFilter();
		intentfilter.addAction("progressUpdate");
		registerReceiver(downProgressReceiver,intentfilter,Context.RECEIVER_NOT_EXPORTED);
	}
	/**
	 * 监听整个下载完毕动作
	 */
	public void finishListener(){
		// Paired with downRegListener; both receivers are created only when an SD card is present,
		// which is why onDestroy checks them for null.
		downFinishReceiver=new FinishReceiver();
		IntentFilter intentfilter=new IntentFilter();
		intentfilter.addAction("downFinish");
		registerReceiver(downFinishReceiver,intentfilter,Context.RECEIVER_NOT_EXPORTED);
	}
	
	/**
	 * 集中初始化数据
	 */
	private void init(){
		// Without an SD card nothing is loaded and no receiver is registered; updateCount stays 0,
		// so checkUpDate does nothing and no adapter is set.
		if(AJGlobalInfo.hasSDCard){
			openBaseData();
			// Created only once and kept as a static, so tasks started from an earlier instance of
			// this screen are still found by gameId.
			if(m_ajGameDownTaskList==null) //初始完毕后，必须在这之后才能进行添加
				m_ajGameDownTaskList=new ArrayList<AJGameDownTask>();
			m_gameAppList=new ArrayList<Map<String, Object>>();
			getDataFormDB();
			/******************************/
			if(m_gameId!=null)
			updateCount=m_gameId.size();  //需要检测更新的游戏数量
			/*****************************/
			downRegListener(); 
			// Both receivers are registered before any row exists; their handlers guard the widget
			// lists by size and null.
			finishListener();
		}
		else
			AJTools.makeText(AJGameDownManager.this,"请检查SD卡是否正常",Toast.LENGTH_SHORT).show();
	}
	/**
	 * 加载数据库
	 */
	private void openBaseData()
	{
		// Opens the database and creates the download table when there is no handle or the
		// database file is missing. Exceptions are only printed, so init carries on to read the
		// data anyway.
		try {
			if(m_ajGameFileManager==null)
				m_ajGameFileManager=new AJGameFileManager(AJGameDownManager.this);
			if(m_ajGameFileManager.aJAppleJuiceDatabase==null||(!AJGameFileManager.isDBexists()))
			{
				m_ajGameFileManager.openDB();
				m_ajGameFileManager.CreateDownLoadTable();
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}	
	
	/**
	 * 销毁广播
	 */
	public void onDestroy()
	{
		// Receivers are unregistered only if they were created, which happens only when init found
		// an SD card.
		super.onDestroy();
		if(downProgressReceiver!= null)
			unregisterReceiver(downProgressReceiver); 
		if(downFinishReceiver!=null)
			unregisterReceiver(downFinishReceiver); 
	}
	
	/****自动开启游戏更新*********/
	public void checkUpDate(){
		/**注意，如果返回的大小为0，该方法就一句话都不执行*/
		if(this.updateCount!=0){
			// Resetting the counter and the result lists lets each call run a full pass from the
			// first game.
			this.startUpdateCount=0;  //起始位置
			this.m_lastestGameVersion=new ArrayList<String>();
			this.m_lastUrl=new ArrayList<String>(); 
			
			//开启提示
			BeginRequest(1);
			// Only the first request is sent here; each reply in HandleGetAppInfo sends the next
			// one until all updateCount games are covered.
			requestUpDate(this.m_gameId.get(startUpdateCount));
		}
	}

	/***自动获取服务器版本**/
	private void requestUpDate(int _gameId)
	{
		// The reply comes back through the callback, which hands the raw map to HandleGetAppInfo
		// to decode.
		AJGameRequest.RequestAppInfo(_gameId, new IRequestCallBack(){
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleGetAppInfo(retMap);//处理返回信息
			}
		});
	}
	
	/**处理返回信息*/
	private void HandleGetAppInfo(HashMap<String, Object> retMap)
	{
		TIgamePlusGetAppInfoRes stGetAppInfo=new TIgamePlusGetAppInfoRes();
		// ProccessRetMap fills stGetAppInfo from the map; a return value of 0 means success and
		// anything else is treated as a failed request.
		int iRet=AJNetworkUtils.ProccessRetMap(retMap, stGetAppInfo);
		
		// Counted before branching so both success and failure advance the chain. With 3 games,
		// the first two replies request indexes 1 and 2, and the third reply makes the count 3,
		// which equals updateCount, so the adapter is built.
		startUpdateCount++;
		if (iRet!= 0) //执行失败(不要抛弃提示性)
		{
			RequestFailed(iRet);
			//如果更新失败，该游戏的最新版本和下载地址填空
			m_lastestGameVersion.add("");
			m_lastUrl.add("");
			
			
			// A failure does not stop the chain; the remaining games are still queried.
			if(startUpdateCount<updateCount)  //如果小于当前总数，继续请求下一个游戏
				requestUpDate(m_gameId.get(startUpdateCount));
			else{
				//获取最新游戏版本结束
				this.myAdapter=new MyAdapter(AJGameDownManager.this, m_gameAppList); 
				m_list.setAdapter(myAdapter); //初始化布局
				m_list.setFocusable(false);
			}
		}
		else
		{
			// The server version and store URL become the target of the update button for this
			// row.
			m_lastestGameVersion.add(stGetAppInfo.stAppInfo.szAppVer); //获取版本号
			m_lastUrl.add(stGetAppInfo.stAppInfo.szAppStore);//自动添加Url进入
			
			if(startUpdateCount<updateCount) //游戏版本号没完
				requestUpDate(m_gameId.get(startUpdateCount));
			else	//获取最新游戏版本结束
			{
				// Only the success path calls ResponseArrived before building the adapter; the
				// failure path has already called RequestFailed.
				ResponseArrived();
				this.myAdapter=new MyAdapter(AJGameDownManager.this, m_gameAppList); 
				m_list.setAdapter(myAdapter); //初始化布局
				m_list.setFocusable(false);
			}
		}
	}
	
	/**
	 * 提前准备从数据库中填充的数据
	 */
	private void getDataFormDB(){
		
		//更新相关信息
		this.m_gameName=m_ajGameFileManager.getGameStringSet("GAMENAME");
		this.m_gameState=m_ajGameFileManager.getGameIntSet("STATE");
		this.m_gameId=m_ajGameFileManager.getGameIntSet("GAMEID");
		this.m_gameVersion=m_ajGameFileManager.getGameStringSet("VERSION");
		
		// File and downloaded sizes are used only here to build the initial percentage text and
		// are not kept.
		ArrayList<Integer> templeFileLenth=m_ajGameFileManager.getGameIntSet("FILESIZE");
		ArrayList<Integer> templeDownFileLenth=m_ajGameFileManager.getGameIntSet("DOWNSIZE");
		
		this.m_gameApkName=m_ajGameFileManager.getGameStringSet("APKNAME");
		this.m_packageName=m_ajGameFileManager.getGameStringSet("PACKAGENAME");
		this.m_url=m_ajGameFileManager.getGameStringSet("URL");
			
		m_downValue=new ArrayList<TextView>();
		m_updateButtonList=new ArrayList<Button>();
		m_deleButtonList=new ArrayList<Button>();
		m_middleButtonContinueSet=new ArrayList<Button>();
		m_middleButtonUnstall=new ArrayList<Button>();
		m_middleButtonPauseSet=new ArrayList<Button>();
		m_middleButtonInstallSet=new ArrayList<Button>();
		m_gameStateTextview=new ArrayList<TextView>();
		
		// One icon slot per game, indexed like the other per-game lists.
		m_iconBitmap=new Bitmap[m_gameName.size()];//初始化图标集合
		
		for(int i=0;i<templeFileLenth.size();i++)
		{
			
			TextView text=new TextView(AJGameDownManager.this);
			// A file size of 0 gives "0%", a downloaded size of 0 gives "...", and anything else
			// gives the percentage.
			if(templeFileLenth.get(i)!=0) //下载数据库文件不为空
			{
				if(templeDownFileLenth.get(i)==0) /*如果下载长度为0，无状态*/
				{
					text.setText("...");
				}
				else
				{
					// Multiplying by 100L turns the sum into a long, so large files cannot
					// overflow int. For example, 30,000,000 of 60,000,000 bytes gives
					// 3,000,000,000, which is past the int range, yet yields 50 and "50%".
					String temple=String.valueOf(templeDownFileLenth.get(i)*100L/templeFileLenth.get(i));
					text.setText(temple+"%");
				}
			}
			else
				text.setText("0%");

			m_downValue.add(text);
			
			// Icons are loaded from the SD card by gameId and may be null; getView then leaves the
			// image view untouched.
			m_iconBitmap[i]=AJImageTools.loadDataInSDCard(m_gameId.get(i),1); /**加载图标**/
			
			Map<String, Object>_map=new HashMap<String, Object>();
			_map.put("aj_gameManagerItem_gameIcon", this.m_iconBitmap[i]);
			_map.put("aj_gameManagerItem_gameName", m_gameName.get(i));
			// Only the initial text is stored in the map; setActionForStatus overwrites it for
			// every state it handles.
			_map.put("aj_gameManagerItem_gameStateTextViewValue", text.getText().toString());
			m_gameAppList.add(_map);
		}
		
	}
	
	/**
	 * 依附更新游戏版本来判断是否更新
	 */
	private void addUpdateButton(int postion,Button updateButton,ArrayList<Button>m_updateButtonList)
	{
		// Hidden first because the button may come from a recycled row that had an update.
		updateButton.setVisibility(View.GONE); //复用的行先隐藏上一行的更新按钮
		if(m_gameVersion!=null&&m_lastestGameVersion!=null)  //服务器端没有返回数据时不做判断
		{
			// Runs only when every version reply has arrived (equal sizes) and the reply was not a
			// failure. Any difference between the strings counts as an update, not only a higher
			// version.
			if(m_gameVersion.size()== m_lastestGameVersion.size()
					&&!m_lastestGameVersion.get(postion).equals("")
					&&(!m_gameVersion.get(postion).equals(m_lastestGameVersion.get(postion)))) //新版本不等于当前本地版本
			{
				updateButton.setVisibility(View.VISIBLE);  //允许更新操作
				m_updateButtonList.add(updateButton); //本地更新操作容器（未用）
			}
		}
	}
	
	/**
	 * 获得当前游戏的下载状态
	 * (每次都重新绘制)
	 */
	private void setActionForStatus(final Button continueButton,final Button pauseButton,final Button deleButton,
			final Button updateButton,final Button installButton,final Button unstallButton,final TextView textview,int state,final int position){
		// The state comes from m_gameState: 0 is paused, 1 is downloading and 2 is finished.
		// Listeners are set again on every redraw because recycled buttons still carry the
		// previous row's listeners and positions.
		switch(state){
			case 0:   //暂停状态,
			{
				/*******************/
				continueButton.setVisibility(View.VISIBLE);//开始下载
				pauseButton.setVisibility(View.GONE);
				installButton.setVisibility(View.GONE);
				unstallButton.setVisibility(View.GONE);
				// Reads the TextView that getView registered for this position just before calling
				// this method.
				m_gameStateTextview.get(position).setTextColor(0xFF548726);
				// Adds the stored percentage, e.g. "暂停下载45%"; the progress receiver replaces this
				// text once the download moves again.
				m_gameStateTextview.get(position).setText("暂停下载"+m_downValue.get(position).getText().toString());
				/*******************/
				
				/********************/
				//继续下载
				continueButton.setOnTouchListener(new View.OnTouchListener(){ //继续下载
					// All touch handlers follow one pattern: pressed colour on DOWN, normal colour
					// on UP or CANCEL, and the action only on UP. They return false so the button
					// still gets its default touch handling.
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						//移动后还原折后颜色
						if(event.getAction()==MotionEvent.ACTION_DOWN)
							continueButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
						else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL)
						{
							continueButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
							if(event.getAction() == MotionEvent.ACTION_UP) 
							{
								continueButton.setVisibility(View.GONE);
								pauseButton.setVisibility(View.VISIBLE);
								// An existing task is resumed only when the database also says it
								// can continue; otherwise a new task from the stored URL is
								// started and added to the shared list.
								AJGameDownTask ajGameDownTask=getTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, m_gameId.get(position));
								if(ajGameDownTask!=null&&m_ajGameFileManager.canContinued(m_gameId.get(position)))
									ajGameDownTask.continued();
								else{
									AJGameDownTask ajDownTask=new AJGameDownTask(AJGameDownManager.this, m_gameId.get(position),m_ajGameFileManager,m_url.get(position), 
											m_gameApkName.get(position), m_gameName.get(position), m_packageName.get(position),m_gameVersion.get(position));
									ajDownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
									AJGameDownManager.m_ajGameDownTaskList.add(ajDownTask);
								}
							}
						}
						// Returning false lets the button keep its own pressed-state handling.
						return false;
					}
				});
				
				
				//下载中暂停操作
				pauseButton.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						if(event.getAction()==MotionEvent.ACTION_DOWN)
							pauseButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
						else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL)
						{
							pauseButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
							if(event.getAction() == MotionEvent.ACTION_UP) 
							{
								AJGameDownTask ajGameDownTask=getTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, m_gameId.get(position));
								if(ajGameDownTask!=null){
									// Pausing is allowed only when getAppDownState reports true
									// for this game; otherwise, or when no task exists, the user
									// gets a toast instead.
									if(AJGameFileManager.getAppDownState(m_gameId.get(position))){
										pauseButton.setVisibility(View.GONE);
										continueButton.setVisibility(View.VISIBLE);
										ajGameDownTask.pause(); //在任务中暂停下载
									}
									else
										AJTools.makeText(AJGameDownManager.this,"对不起，您不能暂停下载",Toast.LENGTH_SHORT).show();
								}
								else
									AJTools.makeText(AJGameDownManager.this,"对不起，您不能暂停下载",Toast.LENGTH_SHORT).show();
							}
						}
						return false;
					}
				});
				
				
				//安装
				installButton.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_DOWN) //如果点按下
							installButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
						else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL)
						{
							installButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
							if(event.getAction() == MotionEvent.ACTION_UP) 
							{
								// Only the APK's existence is checked here; the file size is not
								// compared.
								boolean fileIsExist=AJTools.checkApkIsExist(AJGameDownManager.this, localPath+"/"+m_gameApkName.get(position));
								if(fileIsExist) //只检验下载文件路径是否有file
								{
									AJTools.installApp(AJGameDownManager.this, localPath+"/"+m_gameApkName.get(position));//安装apk文件
									// Stored so checkInstallStatus can update the row when the
									// user returns from the installer.
									installActionPosition=position;
								}
								else
								{
									
									AJTools.makeText(AJGameDownManager.this,"安装文件不存在",Toast.LENGTH_SHORT).show();
									
									// A missing APK removes the game entirely: database record,
									// stored sizes and queued task are dropped, and then the row's
									// data is removed from every list.
									m_ajGameFileManager.deleteLoadData(m_gameId.get(position));
									m_ajGameFileManager.clearLocalDownSize(m_gameId.get(position));
									deleteTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, m_gameId.get(position)); //删除下载队列中无效程序
									
									//删除后删除界面上的图标
									deleteResource(position);
									// The map is removed at the same index as in deleteResource,
									// keeping the adapter list aligned with the per-game lists.
									AJGameDownManager.this.m_gameAppList.remove(position);
									// The redraw rebuilds the widget lists that deleteResource
									// cleared.
									myAdapter.notifyDataSetChanged(); //直接重新刷新一遍
									// The event is consumed because this row no longer exists.
									return true;
									
								}
							}
						}
						return false;
					}
				});
				
				
				//卸载
				unstallButton.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_DOWN)
							unstallButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
						else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL)
						{
							unstallButton.setTextColor(0xFF425128);
							
							if(event.getAction() == MotionEvent.ACTION_UP) 
							{
								if(m_packageName.get(position)!=null)
								{
									AJTools.unstallApp(AJGameDownManager.this, m_packageName.get(position));
									// The package name, not the game name, is handed to the
									// uninstaller; checkUnstallStatus later checks the result by
									// game name.
									unstallActionPosition=position;
								}
								else
									AJTools.makeText(AJGameDownManager.this,"卸载失败，找不到该游戏包名",Toast.LENGTH_SHORT).show();
							}
						}
						return false;
					}
				});
				
				
				// With an update available a paused row shows only update and delete; the pause
				// button becomes INVISIBLE, so it still takes up its space.
				if(updateButton.getVisibility()==View.VISIBLE)
				{
					continueButton.setVisibility(View.GONE);
					pauseButton.setVisibility(View.INVISIBLE);
					unstallButton.setVisibility(View.GONE);
					deleButton.setVisibility(View.VISIBLE);
					updateButton.setOnTouchListener(new View.OnTouchListener(){
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction()==MotionEvent.ACTION_DOWN)
								updateButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
							else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL)
							{
								updateButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
								if(event.getAction() == MotionEvent.ACTION_UP) 
								{
									updateButton.setVisibility(View.GONE);
									pauseButton.setVisibility(View.VISIBLE);
									
									// The old record and sizes are cleared before the new download
									// starts, so the fresh task does not reuse old progress.
									m_ajGameFileManager.deleteDataFromDB(m_gameId.get(position));
									m_ajGameFileManager.clearLocalDownSize(m_gameId.get(position));
									/*********************************************/
									AJGameDownTask ajGameDownTask;
									// cancel(false) does not interrupt a task that is already
									// running; it only marks the task as cancelled.
									if(checkGameDowningInOwnApp(AJGameDownManager.m_ajGameDownTaskList,m_gameId.get(position)))
									{
										ajGameDownTask=getTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, m_gameId.get(position)); //获取当前任务
										ajGameDownTask.cancel(false); //取消任务
									}
									// Removed after cancelling so the shared list holds only the
									// new task added below.
									deleteTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, m_gameId.get(position)); //从待下载列表中删除
									
									/***********************************/
									AJGameDownTask ajGameDTask=new AJGameDownTask(AJGameDownManager.this,m_gameId.get(position),m_ajGameFileManager,m_lastUrl.get(position), 
											m_gameApkName.get(position), m_gameName.get(position), m_packageName.get(position),m_lastestGameVersion.get(position));
									// The new task downloads from the server URL and records the
									// latest version instead of the local one.
									ajGameDTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
									AJGameDownManager.m_ajGameDownTaskList.add(ajGameDTask);
									
								}
							}
							return false;
						}
					});
				}
				break;
			}
			
			
			// Rows in this state start as "连接中..." until the first progress broadcast replaces the
			// text with a percentage.
			case 1:    //下载状态,
			{
				/*****信息会被覆盖*****/
				continueButton.setVisibility(View.GONE);
				pauseButton.setVisibility(View.VISIBLE);
				installButton.setVisibility(View.GONE);
				unstallButton.setVisibility(View.GONE);
				
				m_gameStateTextview.get(position).setTextColor(0xFF548726);
				m_gameStateTextview.get(position).setText("连接中... ");
				
				
				// Same pause handling as the paused state, with an extra log line.
				pauseButton.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						if(event.getAction()==MotionEvent.ACTION_DOWN)
							pauseButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
						else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL)
						{
							pauseButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
							if(event.getAction() == MotionEvent.ACTION_UP) 
							{
								AJGameDownTask ajGameDownTask=getTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList,m_gameId.get(position));
								if(ajGameDownTask!=null){
									if(AJGameFileManager.getAppDownState(m_gameId.get(position))){
										pauseButton.setVisibility(View.GONE);
										continueButton.setVisibility(View.VISIBLE);
										ajGameDownTask.pause(); //在任务中暂停下载
										Log.w("ajGameDownTask pause", ""+ajGameDownTask);
									}
									else
										AJTools.makeText(AJGameDownManager.this,"对不起，您不能暂停下载",Toast.LENGTH_SHORT).show();
								}
								else
									AJTools.makeText(AJGameDownManager.this,"对不起，您不能暂停下载",Toast.LENGTH_SHORT).show();
							}
						}
						return false;
					}
				});
				
				continueButton.setOnTouchListener(new View.OnTouchListener(){ //继续下载				
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						// This check runs on every touch event, before the action test; while the
						// database state is 1 the whole gesture is consumed with a toast and
						// nothing else happens.
						if(!checkGameCanDownLoad(m_ajGameFileManager,m_gameId.get(position))) //如果是正在下载的事物，提示不让点击或其它处理 
						{
							AJTools.makeText(AJGameDownManager.this,"该游戏正在下载，请检查",Toast.LENGTH_SHORT).show();	
							return true;
						}
						//移动后还原折后颜色
						if(event.getAction()==MotionEvent.ACTION_DOWN)
							continueButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
						else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL)
						{
							continueButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
							if(event.getAction() == MotionEvent.ACTION_UP) 
							{
								pauseButton.setVisibility(View.VISIBLE);
								// Reads the continue button through the registered list, which is
								// the same view as continueButton after SetAtPosition.
								m_middleButtonContinueSet.get(position).setVisibility(View.GONE);
								AJGameDownTask ajGameDownTask=getTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, m_gameId.get(position));
								// Resumes the task already in the list if the database allows it;
								// otherwise starts a new one from the stored URL.
								if(ajGameDownTask!=null&&m_ajGameFileManager.canContinued(m_gameId.get(position))) //该内容存在
									ajGameDownTask.continued(); //继续执行已有任务
								else{ //下载不存在，添加文件下载
									AJGameDownTask ajDownTask=new AJGameDownTask(AJGameDownManager.this, m_gameId.get(position),m_ajGameFileManager,m_url.get(position), 
											m_gameApkName.get(position), m_gameName.get(position), m_packageName.get(position),m_gameVersion.get(position));
									ajDownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
									AJGameDownManager.m_ajGameDownTaskList.add(ajDownTask);
								}
							}
						}
						return false;
					}
				});
				
				
				// In this state the update button only changes colour; releasing it does nothing.
				updateButton.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_DOWN)
							updateButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
						else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL)
						{
							updateButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
							if(event.getAction() == MotionEvent.ACTION_UP) 
							{
							}
						}
						return false;
					}
				});
				
				// Same install path as the paused state: install if the APK exists, otherwise
				// remove the game and its row.
				installButton.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_DOWN) //如果点按下
							installButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
						else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL)
						{
							installButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
							if(event.getAction() == MotionEvent.ACTION_UP) 
							{
								/*Apk文件存在则直接安装，不存在则提示并删除该条记录*/
								boolean fileIsExist=AJTools.checkApkIsExist(AJGameDownManager.this, localPath+"/"+m_gameApkName.get(position));
								if(fileIsExist) //只检验下载文件路径是否有file
								{
									AJTools.installApp(AJGameDownManager.this, localPath+"/"+m_gameApkName.get(position));//安装apk文件
									installActionPosition=position;
								}
								else
								{
									AJTools.makeText(AJGameDownManager.this,"安装文件不存在",Toast.LENGTH_SHORT).show();
									
									m_ajGameFileManager.deleteLoadData(m_gameId.get(position));
									m_ajGameFileManager.clearLocalDownSize(m_gameId.get(position));
									deleteTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, m_gameId.get(position)); //删除下载队列中无效程序
								
									//删除后删除界面上的图标
									deleteResource(position);
									AJGameDownManager.this.m_gameAppList.remove(position);
									myAdapter.notifyDataSetChanged(); //直接重新刷新一遍
									return true;
									
								}
								
							}
						}
						return false;
					}
				});
				
				// Same uninstall handling as the paused state.
				unstallButton.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
							
							if(event.getAction()==MotionEvent.ACTION_DOWN)
								unstallButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
							else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL)
							{
								unstallButton.setTextColor(0xFF425128);
								
								if(event.getAction() == MotionEvent.ACTION_UP) 
								{
									if(m_packageName.get(position)!=null)
									{
										AJTools.unstallApp(AJGameDownManager.this, m_packageName.get(position));
										unstallActionPosition=position;
										
									}
									else
										AJTools.makeText(AJGameDownManager.this,"卸载失败，找不到该游戏包名",Toast.LENGTH_SHORT).show();
								}
							}
							return false;
					}
				});
				break;
			}
			
			
			// A finished row shows uninstall when the app is installed and install when it is not.
			case 2:    //完成状态
			{
				
				// Continue and pause are hidden here, but the handlers set below for them stay
				// active if an update action later shows pause.
				continueButton.setVisibility(View.GONE);
				pauseButton.setVisibility(View.GONE);
				
				
				/********************************************************/
				if(AJTools.isInstalledApp(AJGameDownManager.this,this.m_gameName.get(position), true).equals("installed")) //代表已经安装，修改卸载
				{					
					installButton.setVisibility(View.GONE);
					unstallButton.setVisibility(View.VISIBLE);
					m_gameStateTextview.get(position).setTextColor(0xFF6D7463);
					m_gameStateTextview.get(position).setText("安装完毕");
					
					/******************************************************/
					
					unstallButton.setOnTouchListener(new View.OnTouchListener(){
						@Override
						public boolean onTouch(View v, MotionEvent event) {
								
								if(event.getAction()==MotionEvent.ACTION_DOWN)
									unstallButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
								else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL)
								{
									unstallButton.setTextColor(0xFF425128);
									
									if(event.getAction() == MotionEvent.ACTION_UP) 
									{
										// Unlike the other uninstall handlers, a null package name
										// here does nothing and shows no toast.
										if(m_packageName.get(position)!=null)
										{
											AJTools.unstallApp(AJGameDownManager.this, m_packageName.get(position));
											unstallActionPosition=position;
										}
									}
								}
								return false;
						}
					});
					
				}
				else
				{
					/*******************************************************/
					installButton.setVisibility(View.VISIBLE);
					unstallButton.setVisibility(View.GONE);
					m_gameStateTextview.get(position).setTextColor(0xFF6D7463);
					m_gameStateTextview.get(position).setText("下载完毕");
					
					
					// Same install logic as the other states, but it calls Toast directly instead
					// of AJTools.makeText.
					installButton.setOnTouchListener(new View.OnTouchListener(){
						@Override
						public boolean onTouch(View v, MotionEvent event) { //安装
							if(event.getAction()==MotionEvent.ACTION_DOWN) //如果点按下
								installButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
							else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL)
							{
								installButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
								if(event.getAction() == MotionEvent.ACTION_UP) 
								{
									boolean fileIsExist=AJTools.checkApkIsExist(AJGameDownManager.this, localPath+"/"+m_gameApkName.get(position));
									if(fileIsExist) //只检验下载文件路径是否有file
									{
										AJTools.installApp(AJGameDownManager.this, localPath+"/"+m_gameApkName.get(position));//安装apk文件
										installActionPosition=position;
									}
									else
									{
										Toast.makeText(AJGameDownManager.this,"安装文件不存在",Toast.LENGTH_SHORT).show();
										m_ajGameFileManager.deleteLoadData(m_gameId.get(position));
										m_ajGameFileManager.clearLocalDownSize(m_gameId.get(position));
										deleteTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, m_gameId.get(position)); //删除下载队列中无效程序
										//删除后删除界面上的图标
										deleteResource(position);
										AJGameDownManager.this.m_gameAppList.remove(position);
										myAdapter.notifyDataSetChanged(); //直接重新刷新一遍
										return true;
									}
								}
							}
							return false;
						}
					});
					
					// Set for a finished row so the pause button works if an update later makes it
					// visible.
					pauseButton.setOnTouchListener(new View.OnTouchListener(){
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							
							if(event.getAction()==MotionEvent.ACTION_DOWN) //如果点按下
								pauseButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
							else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL)
							{
								pauseButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
								if(event.getAction() == MotionEvent.ACTION_UP) 
								{
									AJGameDownTask ajGameDownTask;
									if(((ajGameDownTask=getTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList,m_gameId.get(position)))!=null)){
										if(AJGameFileManager.getAppDownState(m_gameId.get(position))){
											pauseButton.setVisibility(View.GONE);
											continueButton.setVisibility(View.VISIBLE);
											ajGameDownTask.pause(); //在任务中暂停下载
											Log.w("ajGameDownTask pause", ""+ajGameDownTask);
										}
										else
											AJTools.makeText(AJGameDownManager.this,"对不起，您不能暂停下载",Toast.LENGTH_SHORT).show();
									}
									else
										AJTools.makeText(AJGameDownManager.this,"对不起，您不能暂停下载",Toast.LENGTH_SHORT).show();
								}
							}
							return false;
						}
					});
					
					
					// Same guarded continue logic as the downloading state: it refuses while the
					// database state is 1.
					continueButton.setOnTouchListener(new View.OnTouchListener(){ //继续下载				
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							
							if(!checkGameCanDownLoad(m_ajGameFileManager,m_gameId.get(position))) //如果是正在下载的事物，提示不让点击或其它处理 
							{
								AJTools.makeText(AJGameDownManager.this,"该游戏正在下载，请检查",Toast.LENGTH_SHORT).show();	
								return true;
							}
							//移动后还原折后颜色
							if(event.getAction()==MotionEvent.ACTION_DOWN)
								continueButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
							else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL)
							{
								continueButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
								if(event.getAction() == MotionEvent.ACTION_UP) 
								{
									pauseButton.setVisibility(View.VISIBLE);
									m_middleButtonContinueSet.get(position).setVisibility(View.GONE);
									AJGameDownTask ajGameDownTask=getTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, m_gameId.get(position));
									if(ajGameDownTask!=null&&m_ajGameFileManager.canContinued(m_gameId.get(position))) //该内容存在
										ajGameDownTask.continued(); //继续执行已有任务
									else{ //下载不存在，添加文件下载
										AJGameDownTask ajDownTask=new AJGameDownTask(AJGameDownManager.this, m_gameId.get(position),m_ajGameFileManager,m_url.get(position), 
												m_gameApkName.get(position), m_gameName.get(position), m_packageName.get(position),m_gameVersion.get(position));
										ajDownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
										AJGameDownManager.m_ajGameDownTaskList.add(ajDownTask);
									}
								}
							}
							return false;
						}
					});
					
					// Same uninstall handling, with a direct Toast for a null package name.
					unstallButton.setOnTouchListener(new View.OnTouchListener(){
						@Override
						public boolean onTouch(View v, MotionEvent event) {
								
								if(event.getAction()==MotionEvent.ACTION_DOWN)
									unstallButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
								else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL)
								{
									unstallButton.setTextColor(0xFF425128);
									
									if(event.getAction() == MotionEvent.ACTION_UP) 
									{
										if(m_packageName.get(position)!=null)
										{
											AJTools.unstallApp(AJGameDownManager.this, m_packageName.get(position));
											unstallActionPosition=position;
										}
										else
											Toast.makeText(AJGameDownManager.this,"卸载失败，找不到该游戏包名",Toast.LENGTH_SHORT).show();
									}
								}
								return false;
						}
					});
					
					/*************************************************************/
				}
				/*****有新版本时显示更新操作********/
				if(updateButton.getVisibility()==View.VISIBLE)
				{
					// A finished row with an update shows uninstall and delete beside the update
					// button, whether or not the app is installed.
					continueButton.setVisibility(View.GONE);
					pauseButton.setVisibility(View.GONE);
					unstallButton.setVisibility(View.VISIBLE);
					deleButton.setVisibility(View.VISIBLE);
					updateButton.setOnTouchListener(new View.OnTouchListener(){
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction()==MotionEvent.ACTION_DOWN)
								updateButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
							else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL)
							{
								updateButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
								if(event.getAction() == MotionEvent.ACTION_UP) 
								{
									// Starting an update hides install and shows pause, because
									// the row now tracks a new download.
									updateButton.setVisibility(View.GONE);
									installButton.setVisibility(View.GONE);
									pauseButton.setVisibility(View.VISIBLE);
									m_ajGameFileManager.deleteDataFromDB(m_gameId.get(position));
									m_ajGameFileManager.clearLocalDownSize(m_gameId.get(position));
									
									AJGameDownTask ajGameDownTask;
									// Any running task for this game is cancelled and then removed
									// below, so the list never holds two tasks for this game from
									// this path.
									if(((ajGameDownTask=getTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList,m_gameId.get(position)))!=null))
									{
										ajGameDownTask.cancel(false); //取消任务
									}
									deleteTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, m_gameId.get(position)); //防止后面操作重复一条数据
									AJGameDownTask ajGameDTask=new AJGameDownTask(AJGameDownManager.this,m_gameId.get(position),m_ajGameFileManager,m_lastUrl.get(position), 
											m_gameApkName.get(position), m_gameName.get(position), m_packageName.get(position),m_lastestGameVersion.get(position));
									// Downloads from the server URL, saving the latest version for
									// this game.
									ajGameDTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
									AJGameDownManager.m_ajGameDownTaskList.add(ajGameDTask);
								}
							}
							return false;
						}
					});
				}
		
				break;
			}
			
		}
	}
	
	/**
	 * 删除数据源（不删除界面上的图片）
	 */
	private void deleteResource(int position)
	{
		// Removes the same index from every per-game list so they stay aligned; the caller removes
		// the adapter map at that index. m_iconBitmap keeps its slots, since rows take their icon
		// from the map.
		this.m_gameId.remove(position);
		this.m_gameState.remove(position);
		this.m_gameName.remove(position);
		this.m_gameApkName.remove(position);
		this.m_url.remove(position);
		this.m_packageName.remove(position);
		this.m_gameVersion.remove(position);
		// Requires the version check to have finished, since these lists exist only after
		// checkUpDate has run.
		this.m_lastestGameVersion.remove(position);
		this.m_lastUrl.remove(position);
		this.m_downValue.remove(position);
		
		/**为了防止参数顺位错位，清空上次的控件集合**/
		m_gameStateTextview.clear();
		m_updateButtonList.clear();
		m_deleButtonList.clear();
		m_middleButtonPauseSet.clear();
		m_middleButtonContinueSet.clear();
		m_middleButtonInstallSet.clear();
		m_middleButtonUnstall.clear();
		/********************/ 
	}
	
	/**
	 * 把行控件放到该行下标处；复用的控件先从它原来那行的下标上取下(置为null)
	 */
	private static <T> void SetAtPosition(ArrayList<T> list, int position, T item)
	{
		// For example, if a recycled view that showed row 0 is now drawn for row 7, slot 0 is set
		// to null, the list is padded with nulls to size 8, and slot 7 gets the view. Views use
		// identity equality, so indexOf finds this exact widget.
		int old=list.indexOf(item);
		if(old!=-1)
			list.set(old, null);
		while(list.size()<=position)
			list.add(null);
		list.set(position, item);
	}
	
	/**
	 * 根据m_gameId从集合中查找AjGameDownTask任务，根据是否找到来判断当前点执行的进程中是否有该Item内容
	 */
	public static AJGameDownTask getTaskFormDownList(ArrayList<AJGameDownTask>list,int gameId)
	{
		// Returns the first task with a matching gameId, or null when none matches or the list is
		// null.
		AJGameDownTask ajGameDownTask=null;
		if(list!=null)
		{
			for(int i=0;i<list.size();i++)
			{
				if(list.get(i).gameId==gameId)
				{
					ajGameDownTask=list.get(i);
					break;
				}
			}
		}
		return ajGameDownTask;
	}
	
	/**
	 * 安装前确认
	 */
	public static int checkApkCanInstall(String apkPath,int apkLenth){
		// Returns 0 when the file exists and its length equals apkLenth, 1 when it is missing or
		// cannot be read, and 2 when the length differs. For example, 1,048,576 bytes on disk
		// against an expected 1,000,000 gives 2.
		int result=0; //可以安装
		try {
			File apkFile=new File(apkPath);
			if(!apkFile.exists())
				result=1; //文件不存在
			else{
				long fileLenth=apkFile.length();
				if(fileLenth!=apkLenth)  //文件存在，但是文件大小不相等
					result=2;
			}
		} catch (Exception e) {	
			e.printStackTrace();
			result=1; //如果这有文件有问题，看做文件不存在
		}
		return result;
	}
	
	/**
	 * 根据m_gameId从集合中查找删除AjGameDownTask任务
	 */
	public static void deleteTaskFormDownList(ArrayList<AJGameDownTask>list,int gameId)
	{
		// Removes only the first task with this gameId and stops.
		if(list!=null)
		{
			for(int i=0;i<list.size();i++)
			{		
				if(list.get(i).gameId==gameId)
				{
					list.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * 删除SD卡上App的应用程序
	 */
	public static void deleteAppFormSD(Context context,String path){
		// A null path is ignored; the result of delete is not checked, and exceptions are only
		// printed.
		if(path!=null)
		{
			try{
				File apkFile=new File(path);
				if(apkFile.exists())
					apkFile.delete();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 判断所选游戏是否在下载任务中
	 */
	public boolean checkGameDowningInOwnApp(ArrayList<AJGameDownTask>list,int gameId){
		// True when any task in the shared list has this gameId, whether it is running, paused or
		// cancelled.
		boolean result=false;
		if(list==null) result=false;
		else{
			for(int i=0;i<list.size();i++)
			{		
				if(list.get(i).gameId==gameId)
				{
					result=true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * 删除SD内存卡里面的数据
	 */
	private void deleFileFormSDCord(String url){
		// Used when a download link is reported bad; a missing file is simply skipped.
		try {
			File deleFile=new File(url);
			if(deleFile.exists())
				deleFile.delete();
		} catch (Exception e) {		
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断SD内存卡上文件是否存在
	 */
	public static boolean fileIsExistInSDCard(String url)
	{
		// Returns false both when the file is missing and when checking it throws.
		try {
			File file=new File(url);
			if(file.exists())
				return true;
		} catch (Exception e) {	
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * 判断所选游戏是否可以继续下载
	 */
	public boolean checkGameCanDownLoad(AJGameFileManager ajGameFileManager,int gameId)
	{
		// Only a database state of 1 blocks downloading; a null manager or a failed lookup also
		// gives false.
		boolean result=false;
		if(ajGameFileManager==null)
			result=false;
		else{
			try {
				if(ajGameFileManager.getGameState(gameId)!=1) //如果不等于1，则可以下载
					result=true;
				else
					result=false;
					
			} catch (Exception e) {
				result=false;
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/*****************************************************************************/
	/**游戏管理列表的适配器**/
	private class MyAdapter extends BaseAdapter
	{
		private Context context;
		private List<Map<String, Object>>gameAppList;	
		
		/**
		 * Holds the same list object as m_gameAppList, so removals there show up after
		 * notifyDataSetChanged.
		 */
		public MyAdapter(Context _context,List<Map<String, Object>> _gameAppList)
		{
			this.context = _context; 
			this.gameAppList=_gameAppList;
		}
		@Override
		public int getCount() {
			// The row count comes from the map list; every per-game list is indexed by the same
			// position.
			return gameAppList.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns null whatever the position; rows read their data from gameAppList and the
			// per-game lists directly.
			Map<String, Object> map=gameAppList.get(position);
			return null;
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A recycled view still carries the previous row's widgets, visibility and listeners,
			// which is why everything below is set again for this position.
			View view=convertView;
			if(view==null)
				view=View.inflate(context, AJTools.reflectResouce(AJGlobalInfo.game_R_className,"layout","aj_gamemanager_item"), null);
			
			// Even and odd rows get alternating backgrounds.
			if(position%2==0)
				view.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_list_down_bg_selector"));
			else
				view.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_list_up_bg_selector"));
			
			ImageView gameIcon=(ImageView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_gameManagerItem_gameIcon"));
			TextView gameName=(TextView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_gameManagerItem_gameName"));
			TextView gameState=(TextView)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_gameManagerItem_gameStatus"));
			Button updateButton=(Button) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_gameManagerItem_updateBt"));
			Button deleButton=(Button) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_gameManagerItem_deleBt"));
			
			Button continueButton=(Button) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_gameManagerItem_middleBt_continues"));
			Button pauseButton=(Button) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_gameManagerItem_middleBt_pause"));
			Button installButton=(Button) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_gameManagerItem_middleBt_install"));
			Button unstallButton=(Button) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_gameManagerItem_middleBt_unstall"));
			
			Bitmap bitmap=(Bitmap) gameAppList.get(position).get("aj_gameManagerItem_gameIcon");
			if(bitmap!=null)
				gameIcon.setImageBitmap(bitmap);
			gameName.setText(gameAppList.get(position).get("aj_gameManagerItem_gameName").toString());
			gameState.setText(gameAppList.get(position).get("aj_gameManagerItem_gameStateTextViewValue").toString());
				
			//权限控制
			addUpdateButton(position, updateButton,m_updateButtonList); //更新权限添加
			SetAtPosition(m_deleButtonList, position, deleButton);
			SetAtPosition(m_middleButtonContinueSet, position, continueButton);
			SetAtPosition(m_middleButtonPauseSet, position, pauseButton);
			SetAtPosition(m_middleButtonInstallSet, position, installButton);
			SetAtPosition(m_middleButtonUnstall, position, unstallButton);
			Log.w("m_middleButtonUnstall", m_middleButtonUnstall.size()+"");
			
			// Registered before setActionForStatus, which writes the status through
			// m_gameStateTextview.get(position).
			SetAtPosition(m_gameStateTextview, position, gameState);
			
			// m_gameState drives which buttons show and which listeners are attached.
			setActionForStatus(continueButton, pauseButton, deleButton, updateButton,installButton,unstallButton,gameState, m_gameState.get(position), position);
			deleButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)  //点击删除Item
				{	
					// The path and position are taken when the row is drawn, so they match the
					// lists as they were at that redraw.
					deleteAction(gameAppList,m_gameId.get(position),localPath+"/"+m_gameApkName.get(position),position); 
				}
			});
			return view;
		}
	
	}	
	
	
	/**
	 * Asks for confirmation first. On confirm it cancels and removes the game's task, clears its
	 * database record and sizes, removes its row data, refreshes the list and deletes the APK
	 * file; cancelling the dialog changes nothing.
	 */
	private void deleteAction(final List<Map<String, Object>>_gameAppList,final int _gameId,final String _apkSDCardPath,final int _listPosition)
	{
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("您确定要删除?")
		.setPositiveButton("确认", new DialogInterface.OnClickListener()
		{					
			public void onClick(DialogInterface dialog, int which)
			{
				/*****下载处理细节*****/
				/***
				 * 判断是否在下载列表中
				 */
				AJGameDownTask ajGameDownTask;
				// cancel(false) lets a task that is already running finish its current work; the
				// task is also removed from the shared list below.
				if(((ajGameDownTask=getTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList,_gameId))!=null))
				{
					ajGameDownTask.cancel(false); //取消任务
				}
				m_ajGameFileManager.deleteLoadData(_gameId);
				m_ajGameFileManager.clearLocalDownSize(_gameId);
				deleteTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList,_gameId); //防止重复
				
				//删除数据库后删除源集合中的数据
				deleteResource(_listPosition); //最主要的一步
				_gameAppList.remove(_listPosition); //删除实例
				myAdapter.notifyDataSetChanged(); //直接重新刷新一遍
				/***********删除SD卡上的数据**********/
				deleteAppFormSD(AJGameDownManager.this, _apkSDCardPath);
			}										
		}).setNegativeButton("取消", new DialogInterface.OnClickListener()
		{													
			// Does nothing beyond closing the dialog.
			public void onClick(DialogInterface dialog, int which)
			{
	
			}											
		}).show();   		
	}
}
