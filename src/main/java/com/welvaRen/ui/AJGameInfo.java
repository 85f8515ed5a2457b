/*
 * Shows the detail screen for one game and runs its download and install controls. On creation it
 * reads the game id and install state from the intent, opens the shared download database when an
 * SD card is present, binds the views and registers two in-app receivers, one for download
 * progress and one for completion. DoRequests clears the texts and sends up to five server
 * requests. Each response handler stores its result, and once IsResponseArrived reports true,
 * GameInfoAction loads the game's description XML, either from a local cache checked by md5 or by
 * downloading it. The button cycle of start, pause, resume, cancel and install works through the
 * static task list and file manager in AJGameDownManager, so a download outlives this screen, and
 * a tag on the state icon records whether a download is running.
 */
package com.welvaRen.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaRen.AppleJuice;
import com.welvaRen.common.AJHonorInfo;
import com.welvaRen.common.AJHonorXmlParser;
import com.welvaRen.customItem.AJIntroductionItem;
import com.welvaRen.db.AJSQLLite;
import com.welvaRen.downManager.AJGameDownManager;
import com.welvaRen.downManager.AJGameDownTask;
import com.welvaRen.downManager.AJGameFileManager;
import com.welvaRen.http.AJHttpTask;
import com.welvaRen.http.AJTask;
import com.welvaRen.http.AJTaskExecutor;
import com.welvaRen.http.AJTaskListener;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetAppInfoRes;
import com.welvaRen.network.protocol.TIgamePlusGetCfgRes;
import com.welvaRen.network.protocol.TIgamePlusGetHRFRes;
import com.welvaRen.network.protocol.TIgamePlusGetTagRes;
import com.welvaRen.network.requests.AJFriendRequest;
import com.welvaRen.network.requests.AJGameRequest;
import com.welvaRen.saxml.AJSaxData;
import com.welvaRen.saxml.AJSaxHandler;
import com.welvaRen.saxml.AJSaxParser;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJImage;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 游戏介绍页面
 */
public class AJGameInfo extends AJActivity implements AJTaskListener {
	
	/**
	 * Read from the intent as a long, but cast to int for every file-manager and download-list
	 * call and compared with int extras in the receivers.
	 */
	private long m_gameId; // 游戏id
	/**
	 * Set to true when this id appears in the user's game list, whether fetched or cached, and
	 * never set back to false here. It decides which labels and rows addView builds.
	 */
	private boolean m_isInstall; // 游戏是否已安装
	/**
	 * Intent extra "installState". setButtonStutas acts only on "" and "installed"; any other
	 * value, or null, leaves the buttons untouched.
	 */
	private String m_gameState; // 游戏安装状态
	private String m_logoUrl; // logo地址
	/**
	 * Together with url and packageName this must be non-null before any download task is built
	 * (see getDownInfoFinish). All three are filled only by a successful app-info response.
	 */
	private String version;
	/**
	 * Keeps showErrorInfo from adding the fallback rows more than once; onResume clears it.
	 */
	private boolean errorInfoFlag;
	/**
	 * First set from the app-info response, then overwritten by the name in the parsed XML. It is
	 * passed to every new download task.
	 */
	private String m_gameName;
	/**
	 * The md5 from the config response. It is saved next to the XML so a later visit can reuse the
	 * stored XML while the md5 still matches.
	 */
	private String szMd5Code;
	/**
	 * Derived from url by getDownFileName and joined to AJGameDownManager.localPath for the delete
	 * and install paths.
	 */
	private String apkFileName;
	
	/**
	 * Game-info cache database. It is opened lazily by GameInfoAction or resultHandle and closed
	 * in onDestroy.
	 */
	private AJSQLLite m_base;
	private AJImage m_ajimage;
	private int m_myGameCount;
	/**
	 * Holds only the most recent page of the user's game list; the pages build up in
	 * AJGame.m_myGameaJTBaseGameInfo.
	 */
	private TIgamePlusGetTagRes m_myGameList;
	/**
	 * Read, together with stGetHRFRes, by every handler once all responses are in, to feed
	 * GameInfoAction.
	 */
	private TIgamePlusGetCfgRes m_getCfgRes;
	/**
	 * Text of the form "unlocked/total", e.g. "3/10", shown on the honor row when the game is in
	 * the user's list.
	 */
	private String m_honorCount;
	private int m_friendsCount;
	/**
	 * Copied from iOrder of the friend-rank response. The rank row takes taps only when this is
	 * non-zero.
	 */
	private int m_iRankCount;
	private int m_downValue;
	/**
	 * This screen's handle on the running download. It stays null until this screen starts a task
	 * or setButtonStutas picks one from the shared list, and pause and cancel both need it.
	 */
	private AJGameDownTask ajDownTask;
	
	private TextView m_gameNameTextView;
	private TextView m_gamePubTradeTextView;
	private TextView m_gameIntroductionTextView;
	/**
	 * Only one of the four buttons is visible at a time: download when nothing is fetched, the
	 * background button while downloading or paused, install once the file is complete, and
	 * installed once the app is present.
	 */
	private Button m_downButton;
	private Button m_hasInstallButton;
	private Button m_installButton;
	private Button m_downBgButton;

	private TIgamePlusGetHRFRes stGetHRFRes;
	
	private LinearLayout					m_linearLayout;
	private ImageView						m_downState_ImageView;
	private ImageView						m_downCancel_ImageView;
	private TextView						m_downProgress_TextView;
	// for ProgressBar background
	private RelativeLayout aj_downStateBg_relativeLayout;		
	/**
	 * This and the state layout above take the cancel and pause/resume taps, because the icons
	 * inside them are set non-clickable.
	 */
	private RelativeLayout aj_downCancelBg_relativeLayout;
	private ProgressBar m_progressBar;
	/**
	 * Records which request failed. The game-list and game-config handlers set it to FAILED_GAME.
	 */
	private FailedState m_failedStatge = FailedState.FAILED_GAME;

	/**
	 * These label pairs are recolored by onTouchListener and are replaced each time addView or
	 * addErrorInfoView builds the rows.
	 */
	private TextView								m_honor_TextView;
	private TextView								m_honorValue_TextView;
	
	private TextView								m_friends_TextView;
	private TextView								m_friendsVule_TextView;
	
	private TextView								m_rank_TextView;
	private TextView								m_rankValue_TextView;
	
	/**
	 * Paging state for the game-list request: startNum is the next offset, reqNum the page size
	 * and reqfinishedNum how many entries have arrived so far.
	 */
	private int startNum = 0;
	private int reqNum = 10;
	private int reqfinishedNum = 0;
	
	private String packageName;
	private String url;
	
    /**
     * Kept in fields so onDestroy can unregister exactly the instances registered in onCreate.
     */
    ListenerReceiver downProgressReceiver;
    FinishReceiver downFinishReceiver;
    
	/**
	 * Which request failed.
	 */
	private enum FailedState {
		FAILED_GAME,
		FAILED_RANK,
		FAILED_FRIENDRANK,
		FAILED_NONE,
	}

	/** Called when the activity is first created. */
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
        		// The layout id is looked up by name through reflectResouce, so the screen depends
        		// on "aj_gameinfo" being present in the host's R class.
        		super.onCreate(savedInstanceState);
        		setContentView(AJTools.reflectResouce(
        					AJGlobalInfo.game_R_className, "layout",
        					"aj_gameinfo"));
        		SetTitle("游戏介绍");
        		// Creates the static task list once, so the add() calls after each task start
        		// never find it null.
        		if (AJGameDownManager.m_ajGameDownTaskList == null) {
        			AJGameDownManager.m_ajGameDownTaskList = new ArrayList<AJGameDownTask>();
        		}
        		// Without an SD card the file manager is never opened here, which is why
        		// setButtonStutas and showInStallState check hasSDCard before they touch it.
        		if (AJGlobalInfo.hasSDCard) {
        			openBaseData();
        		}
        		getData();
    		findViewById();
    		downRegListener();
    		finishListener();
    	}
    	
    	/**
    	 * Makes sure the shared download database is open and its table exists. It creates the
    	 * manager on first use and reopens the database when the handle is missing, the file is
    	 * gone or the connection is closed.
    	 */
    	private void openBaseData() {
    		try {
    			if (AJGameDownManager.m_ajGameFileManager == null) {
    				AJGameDownManager.m_ajGameFileManager = new AJGameFileManager(this);
    			}
    			if (AJGameDownManager.m_ajGameFileManager.aJAppleJuiceDatabase == null
    					|| !AJGameFileManager.isDBexists()) {
    				// open
    				AJGameDownManager.m_ajGameFileManager.openDB();
    				// create
    				AJGameDownManager.m_ajGameFileManager.CreateDownLoadTable();
    			}
    			// The first check misses a handle that exists but has been closed, so this reopens
    			// that case too.
    			if (AJGameDownManager.m_ajGameFileManager.aJAppleJuiceDatabase != null) {
    				if (!AJGameDownManager.m_ajGameFileManager.aJAppleJuiceDatabase.isOpen()) {
    					// open
    					AJGameDownManager.m_ajGameFileManager.openDB();
    					// create
    					AJGameDownManager.m_ajGameFileManager.CreateDownLoadTable();
    				}
    			}
    		} catch (Exception e) {
    			// Failures are only logged, so the manager can be left with an unopened database.
    			e.printStackTrace();
    		}
    		
    	}
    	
    	/**
    	 * Registers ListenerReceiver for the "progressUpdate" action.
    	 */
    	public void downRegListener() {
    		downProgressReceiver = new ListenerReceiver();
    		IntentFilter intentfilter = new IntentFilter();
    		intentfilter.addAction("progressUpdate");
    		registerAppReceiver(downProgressReceiver, intentfilter);
    	}
    	
    	/**
    	 * Registers FinishReceiver for the "downFinish" action.
    	 */
    	public void finishListener() {
    		downFinishReceiver = new FinishReceiver();
    		IntentFilter intentfilter = new IntentFilter();
    		intentfilter.addAction("downFinish");
    		registerAppReceiver(downFinishReceiver, intentfilter);
    	}
    	
    	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    		// From API 33 the flag form is used. RECEIVER_NOT_EXPORTED means broadcasts from other
    		// apps are not delivered to these receivers.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    		} else {
    			registerReceiver(receiver, filter);
    		}
    	}
    	
    	/**
    	 * Clears the shown texts and rows, then requests everything again with config type 0.
    	 */
    	@Override
    	public void DoRequests() {
    		resetData();
    		DoRequestForGameInfo(0, m_gameId);
    	}
    
    	@Override
    	public void onResume() {
    		// Runs before setButtonStutas, so when both change the buttons, the later call decides
    		// what stays visible.
    		showInStallState();
    		super.onResume();
        		// Resetting this shared static tag to 0 enables the restart branch in
        		// FinishReceiver while this screen is resumed.
        		AJGameFileManager.downActivityTag = 0;
        		errorInfoFlag = false;
        		setButtonStutas(m_gameState);
    	}
    	
    	@Override
    	public void onStop() {
        		super.onStop();
    	}
    	
    	@Override
    	public void onPause() {
        		super.onPause();
    	}
    	
    	/**
    	 * 刷新游戏状态
    	 */
    	private void showInStallState() {
    		if (AJGlobalInfo.hasSDCard) {
    			// Takes the installed view only when AJTools reports the string "installed" for
    			// m_gameName.
    			if (AJTools.isInstalledApp(this, m_gameName, true).equals("installed")) {
    				showHasInstalledState();
    			}else if (AJGameDownManager.m_ajGameFileManager.getGameState((int)m_gameId) == -1) {
    				beginDowningState();
    			}
    		}
    	}
    
    	@Override
    	public void onDestroy() {
    		// Closes the cache database and unregisters both receivers. Each is checked for null
    		// because onCreate may not have reached them.
    		super.onDestroy();
    		if (m_base != null) {
    			m_base.closeDB();
    			m_base = null;
    		}
    		if (downProgressReceiver != null) {
    			unregisterReceiver(downProgressReceiver);
    		}
    		if (downFinishReceiver != null) {
    			unregisterReceiver(downFinishReceiver);
    		}
    	}
	
    	/**
    	 * 为游戏介绍页面添加监听器
    	 */
    	private void setListener() {
    		// Wires the download controls only when all three views were found. It runs after
    		// every app-info response, success or failure, and replaces any listeners set before.
    		if (aj_downStateBg_relativeLayout != null
    					&& aj_downCancelBg_relativeLayout != null
    					&& m_installButton != null) {
    
    			aj_downStateBg_relativeLayout
    						.setOnClickListener(new View.OnClickListener() {
    
    							@Override
    							public void onClick(View arg0) {
    								// Tag 0 means the icon shows "start", so a tap starts or
    								// resumes. Tag 1 means a download is running, so a tap pauses
    								// it.
    								if ((Integer) m_downState_ImageView.getTag() == 0) { // 目前是暂停状态就要变为下载状态
    									if (ajDownTask != null) {
    										// A task already exists on this screen. It resumes
    										// from the saved position when the file manager allows
    										// it; otherwise the old task is cancelled, removed
    										// from the shared list and replaced by a new one.
    										if (AJGameDownManager.m_ajGameFileManager.canContinued((int)m_gameId)) {
    											m_downProgress_TextView.setText("连接中...");
    											// 断点下载
    											ajDownTask.continued();
    										}else{
    											// 非断点下载,需要重头开始下
    											ajDownTask.cancel(false);
    											ajDownTask = null;
    											deleteTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, (int)m_gameId);
    											//重新执行活动
    											ajDownTask = new AJGameDownTask(AJGameInfo.this, (int)m_gameId
    													, AJGameDownManager.m_ajGameFileManager, url, apkFileName, m_gameName, packageName, version);
    											ajDownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
    											AJGameDownManager.m_ajGameDownTaskList.add(ajDownTask);
    										}
    										// Both branches above show the downloading view, with
    										// "connecting" text until the first progress broadcast
    										// arrives.
    										showDowningState();
    									}else{
    										// No task on this screen yet. A new one is started
    										// only when url, package and version have arrived.
    										if (getDownInfoFinish()) {
    											showDowningState();
    											ajDownTask = new AJGameDownTask(AJGameInfo.this, (int)m_gameId
    	    											, AJGameDownManager.m_ajGameFileManager, url, apkFileName, m_gameName, packageName, version);
    											ajDownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
    											AJGameDownManager.m_ajGameDownTaskList.add(ajDownTask);
    										}else{
    											AJTools.makeText(AJGameInfo.this, "获取下载信息失败", Toast.LENGTH_SHORT).show();
    										}
    									}
    									
    									
    								} else if ((Integer) m_downState_ImageView
    												.getTag() == 1) { // 目前是下载状态就要变为暂停状态
    									// Pausing needs both a task for this game in the shared
    									// list and a task held by this screen. A download started
    									// elsewhere shows up in the list but cannot be paused from
    									// here.
    									if (checkGameDowningInOwnApp(AJGameDownManager.m_ajGameDownTaskList, (int)m_gameId)) {
    										if (ajDownTask != null) {
    											showDownPauseState();
    											m_downProgress_TextView.setText("暂停下载");
    											ajDownTask.pause();
    										}else{
    											AJTools.makeText(AJGameInfo.this, "对不起，您不能暂停下载", Toast.LENGTH_SHORT).show();
    										}
    										
    									}else{
    										AJTools.makeText(AJGameInfo.this, "对不起，您不能暂停下载", Toast.LENGTH_SHORT).show();
    									}
    									
    								}
    							}
    
    						});
    
    			aj_downCancelBg_relativeLayout
    						.setOnClickListener(new View.OnClickListener() {
    
    							@Override
    							public void onClick(View v) {
    								// Cancelling stops the task, drops its database record and
    								// stored size, deletes the partial APK, resets the buttons and
    								// removes the task from the shared list, so the next start
    								// begins from nothing.
    								if (checkGameDowningInOwnApp(AJGameDownManager.m_ajGameDownTaskList, (int)m_gameId)) {
    									if (ajDownTask != null) {
    										ajDownTask.cancel(false);
    										AJGameDownManager.m_ajGameFileManager.deleteLoadData((int)m_gameId);
    										AJGameDownManager.m_ajGameFileManager.clearLocalDownSize((int)m_gameId);
    										deleFileFormSDCord(AJGameDownManager.localPath + "/" + apkFileName);
    										beginDowningState();
    										deleteTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, (int)m_gameId);
    									}else{
    										AJTools.makeText(AJGameInfo.this, "对不起，您不能取消下载", Toast.LENGTH_SHORT).show();
    									}
    								}else{
    									AJTools.makeText(AJGameInfo.this, "对不起，您不能取消下载", Toast.LENGTH_SHORT).show();
    								}
    
    							}
    
    						});
    
    			// Only swaps the button artwork and text color on press and release; the download
    			// starts on ACTION_UP alone, so a cancelled gesture just restores the look.
    			// Returning false keeps the Button's default touch handling.
    			m_downButton.setOnTouchListener(new View.OnTouchListener() {
    
    				@Override
    				public boolean onTouch(View v, MotionEvent event) {
    					if (event.getAction() == MotionEvent.ACTION_DOWN) {
    						m_downButton.setBackgroundResource(AJTools.reflectResouce(
    		    					AJGlobalInfo.game_R_className, "drawable",
    		    					"aj_game_info_download_pressed"));
    						m_downButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
    					} else if (event.getAction() == MotionEvent.ACTION_UP
    								|| event.getAction() == MotionEvent.ACTION_CANCEL ) {
    						m_downButton.setBackgroundResource(AJTools.reflectResouce(
    		    					AJGlobalInfo.game_R_className, "drawable",
    		    					"aj_game_info_download_normal"));
    						m_downButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
    						if (event.getAction() == MotionEvent.ACTION_UP) {
    							downAction();
    						}
    					}
    					return false;
    				}
    			});
    			
    			m_installButton.setOnTouchListener(new View.OnTouchListener() {
    				
    				@Override
    				public boolean onTouch(View v, MotionEvent event) {
    					if (event.getAction() == MotionEvent.ACTION_DOWN) {
    						m_installButton.setBackgroundResource(AJTools.reflectResouce(
		        					AJGlobalInfo.game_R_className, "drawable",
		        					"aj_game_info_download_pressed"));
    						m_installButton.setTextColor(AJGlobalInfo.ButtonTextColorPressed);
    					} else if (event.getAction() == MotionEvent.ACTION_UP
    							|| event.getAction() == MotionEvent.ACTION_CANCEL ) {
    						m_installButton.setBackgroundResource(AJTools.reflectResouce(
		        					AJGlobalInfo.game_R_className, "drawable",
		        					"aj_game_info_download_normal"));
    						m_installButton.setTextColor(AJGlobalInfo.ButtonTextColorUnPressed);
    						if (event.getAction() == MotionEvent.ACTION_UP) {
    							// The file check compares the APK on disk with the size recorded
    							// for this game. Codes 0, 1 and 2 lead to install, missing file
    							// and bad download.
    							int installCheck = AJGameDownManager.checkApkCanInstall(AJGameDownManager.localPath + "/" + apkFileName, 
    									AJGameDownManager.m_ajGameFileManager.getDownSize((int)m_gameId));
    							if (installCheck == 0) {	// 正常可安装
    								AJTools.installApp(AJGameInfo.this, AJGameDownManager.localPath + "/" + apkFileName);
    							}else if (installCheck == 1) {	// 未找到文件
    								AJTools.makeText(AJGameInfo.this, "安装失败，请检查apk是否存在", Toast.LENGTH_SHORT).show();
    								// Both failure codes reset to the download button and wipe the
    								// record, the task and the file, so the user can download
    								// again from scratch.
    								beginDowningState();
    								AJGameDownManager.m_ajGameFileManager.deleteLoadData((int)m_gameId);
    								AJGameDownManager.m_ajGameFileManager.clearLocalDownSize((int)m_gameId);
    								AJGameDownManager.deleteTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, (int)m_gameId);
    								AJGameDownManager.deleteAppFormSD(AJGameInfo.this, AJGameDownManager.localPath + "/" + apkFileName);
    							}else if (installCheck == 2) {	// 下载错误
    								AJTools.makeText(AJGameInfo.this, "安装失败，下载包有误，请重新下载", Toast.LENGTH_SHORT).show();
    								beginDowningState();
    								AJGameDownManager.m_ajGameFileManager.deleteLoadData((int)m_gameId);
    								AJGameDownManager.m_ajGameFileManager.clearLocalDownSize((int)m_gameId);
    								AJGameDownManager.deleteTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, (int)m_gameId);
    								AJGameDownManager.deleteAppFormSD(AJGameInfo.this, AJGameDownManager.localPath + "/" + apkFileName);
    							}
    							
    						}
    					}
    					return false;
    				}
    			});
    		}
    	}
    	
    	/** 请求数据 **/ 
	public void DoRequestForGameInfo(int cfgType, long gameId) {
		// The user's game list is fetched only when the static cache is empty; otherwise
		// m_isInstall is taken from the cache. BeginRequest gets a count one higher when the list
		// request is sent.
		if (AJGame.m_myGameaJTBaseGameInfo == null) {
			// 获取我的游戏列表
			BeginRequest(5);
			AJGameRequest.RequestGameListByTag(AppleJuice.GetInstance().m_Uin,
					startNum, reqNum, new IRequestCallBack() {

						@Override
						public void RequestFinished(HashMap<String, Object> retMap) {
							HandleGetMyGameList(retMap);
						}
					});
		}else{
			// 从缓存中取数据
			BeginRequest(4);
			checkGameStatus();
		}
		
		// 游戏介绍页面
		AJGameRequest.RequestGameInfo(cfgType, gameId,
				new IRequestCallBack() {
					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleGetGameInfo(retMap);
					}
				});


		AJGameRequest.RequestAppInfo(gameId, new IRequestCallBack() {

			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleGetAppInfo(retMap);
			}
		});

		// 荣誉信息
		AJHonorInfo.GetInstance().RequestHonorInfo(gameId,
				AppleJuice.GetInstance().m_Uin, new IRequestCallBack() {
					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleHonorInfo(retMap);
					}
				});
		AJFriendRequest.RequestHonorRankFriends(AppleJuice.GetInstance().m_Uin,
				gameId, new IRequestCallBack() {
					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleGetHRF(retMap, gameId);
					}

				});

	}    	
    	
	/**
	 * 处理我的游戏列表返回数据，未取完时继续请求
	 */
	private void HandleGetMyGameList(HashMap<String, Object> retMap) {
		// Parses one page and keeps paging until the running count reaches the server total. With
		// reqNum 10 and a total of 23, pages of 10, 10 and 3 arrive: after the first, 0+10<23
		// moves startNum to 10; after the second, 20<23 moves it to 20; after the third, 23<23 is
		// false, so the list is complete.
		m_myGameList = new TIgamePlusGetTagRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, m_myGameList);
		if (ret != 0) {
			m_failedStatge = FailedState.FAILED_GAME;
			RequestFailed(ret);

		} else {
			// More entries remain, so the counters move by the number just returned and the next
			// page is requested. Only the last page goes on to the response check.
			if ((reqfinishedNum + m_myGameList.iRetGameNum) < m_myGameList.iGameTotal) {
				reqfinishedNum = reqfinishedNum + m_myGameList.iRetGameNum;
				startNum = startNum + m_myGameList.iRetGameNum;
				initMyGameListData(m_myGameList);
				DoRequestsForMyGame();
			}else{
				// Last page: it is stored, and the screen content is built if every other response
				// is already in.
				ResponseArrived();
				initMyGameListData(m_myGameList);
				if (IsResponseArrived()) {
					GameInfoAction(m_getCfgRes.szFileUrl, m_getCfgRes.szMd5Code, stGetHRFRes.iFriendCnt, stGetHRFRes.iOrder);
				}
			}
		}
	}
	
	private void initMyGameListData(
			TIgamePlusGetTagRes tigamePlusGetMyAppRes) {

		if (tigamePlusGetMyAppRes != null) {

			// Appends every entry of the page to the static list and sets m_isInstall when one of
			// them carries this game's id.
			m_myGameCount = tigamePlusGetMyAppRes.astGameInfoArray.length;
			// Creates the static list once; every later page and every later screen appends to or
			// reads the same list.
			if (AJGame.m_myGameaJTBaseGameInfo == null) {
				AJGame.m_myGameaJTBaseGameInfo = new ArrayList<>();
			}
			for (int i = 0; i < m_myGameCount; i++) {
				AJGame.m_myGameaJTBaseGameInfo.add(tigamePlusGetMyAppRes.astGameInfoArray[i]);
				if (m_gameId == tigamePlusGetMyAppRes.astGameInfoArray[i].dwGameId) {
					m_isInstall = true;
				}
			}

		}
	}
	
	private void checkGameStatus() {
		// Linear scan of the cached list that stops at the first entry with this game's id.
		for (int i = 0; i < AJGame.m_myGameaJTBaseGameInfo.size(); i++) {
			if (m_gameId == AJGame.m_myGameaJTBaseGameInfo.get(i).dwGameId) {
				m_isInstall = true;
				break;
			}
		}
	}
	
	
	/**
	 * Requests the next page at the updated startNum; the response goes back into
	 * HandleGetMyGameList.
	 */
	public void DoRequestsForMyGame() {
		// 获取我的游戏列表
		AJGameRequest.RequestGameListByTag(AppleJuice.GetInstance().m_Uin,
				startNum, reqNum, new IRequestCallBack() {

					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleGetMyGameList(retMap);
					}
				});
	}
	
	private void HandleHonorInfo(HashMap<String, Object> retMap) {
		// An "errorNo" entry means failure. Otherwise the "honors" array is counted.
		Integer errorNo = (Integer) retMap
				.get("errorNo");
		if (errorNo != null) {
			RequestFailed(errorNo);
		} else {
			AddResponseArrived();
			AJHonorXmlParser.HonorInfo[] honors = (AJHonorXmlParser.HonorInfo[]) (retMap
					.get("honors"));
			// When "honors" is absent, both counts keep their earlier values, 0 on a first load.
			if (honors != null) {
				numTotalHonors = honors.length;
				numUnlockHonors = 0;
				for (int i = 0; i < numTotalHonors; i++) {
					// 判断是否获得该荣誉
					if (honors[i].m_hasUnlocked) {
						numUnlockHonors++;
					}
				}
			}

			// E.g. 3 unlocked of 10 gives "3/10".
			m_honorCount = new StringBuilder().append(numUnlockHonors).append("/").append(numTotalHonors).toString();

			if (IsResponseArrived()) {
				GameInfoAction(m_getCfgRes.szFileUrl, m_getCfgRes.szMd5Code, stGetHRFRes.iFriendCnt, stGetHRFRes.iOrder);
			}

		}
	}
	
	private int numTotalHonors = 0;
	private int numUnlockHonors = 0;

		private void HandleGetHRF(HashMap<String, Object> retMap, long GameId) {
			// Stores the friend count and rank from the honor-rank-friends response. On failure it
			// also shows the fallback rows.
			stGetHRFRes = new TIgamePlusGetHRFRes();
			int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetHRFRes);
			if (ret != 0) {
				RequestFailed(ret);
				showErrorInfo();
			} else {
				AddResponseArrived();
				if (IsResponseArrived()) {
					// 根据信息组织内容
					GameInfoAction(m_getCfgRes.szFileUrl, m_getCfgRes.szMd5Code, stGetHRFRes.iFriendCnt, stGetHRFRes.iOrder);
				}

			}
	
		}
		
		/**
		 * Stores the config response, which carries the XML url and its md5. On failure it shows
		 * the fallback rows.
		 */
		private void HandleGetGameInfo(HashMap<String, Object> retMap) {
	
			m_getCfgRes = new TIgamePlusGetCfgRes();
			int ret = AJNetworkUtils.ProccessRetMap(retMap, m_getCfgRes);
			if (ret != 0) {
				m_failedStatge = FailedState.FAILED_GAME;
				RequestFailed(ret);
				showErrorInfo();
			} else {
				AddResponseArrived();
				if (IsResponseArrived()) {
					GameInfoAction(m_getCfgRes.szFileUrl, m_getCfgRes.szMd5Code, stGetHRFRes.iFriendCnt, stGetHRFRes.iOrder);
				}
			}
	
		}
		
		/**
		 * Each view is checked for null because DoRequests may run before findViewById has bound
		 * them.
		 */
		private void resetData() {
			if (m_linearLayout != null) {
				m_linearLayout.removeAllViews();
			}
	
			if (m_gameIntroductionTextView != null) {
				m_gameIntroductionTextView.setText("");
			}
	
			if (m_gameNameTextView != null) {
				m_gameNameTextView.setText("");
			}
			
			if (m_gamePubTradeTextView != null) {
				m_gamePubTradeTextView.setText("");
			}
		}

		/**
		 * Fills the download parameters: url, version, file name, package name (taken from
		 * szScreenDes) and app name. setListener runs on failure as well, so the buttons respond,
		 * but a start is then refused because getDownInfoFinish is false.
		 */
		private void HandleGetAppInfo(HashMap<String, Object> retMap) {
			TIgamePlusGetAppInfoRes stGetAppInfoRes = new TIgamePlusGetAppInfoRes();
			int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetAppInfoRes);
			if (ret != 0) {
				RequestFailed(ret);
				setListener();
			} else {
				ResponseArrived();
				url = stGetAppInfoRes.stAppInfo.szAppStore;
				version = stGetAppInfoRes.stAppInfo.szAppVer;
				apkFileName = getDownFileName(url);
				packageName = stGetAppInfoRes.stAppInfo.szScreenDes;
				m_gameName = stGetAppInfoRes.stAppInfo.szAppName;
				if (IsResponseArrived()) {
					// 根据信息组织内容
					GameInfoAction(m_getCfgRes.szFileUrl, m_getCfgRes.szMd5Code, stGetHRFRes.iFriendCnt, stGetHRFRes.iOrder);
				}
				setListener();
			}
	
		}
		
		/**
		 * Copies the counts into fields for addView, then compares the cached md5 with the new
		 * one. On a match the stored XML is parsed at once; otherwise the stale row is deleted and
		 * the XML url is fetched through the shared executor, with the result arriving in
		 * taskCompleted.
		 */
		private void GameInfoAction(String gameInfoXmlUrl, String _szMd5Code, int _FriendCnt, int _RankCnt) {
			szMd5Code = _szMd5Code;
			m_friendsCount = _FriendCnt;
			m_iRankCount = _RankCnt;
			// 查询数据库
			if (m_base == null) {
				m_base = new AJSQLLite();
				// open
				m_base.openDB();
				m_base.CreateGameInfoTable();
			}
			String tempMd5 = null;
			// Field 1 of the cached row is compared with the md5 and field 2 is parsed as XML, as
			// used here.
			tempMd5 = m_base.getGameInfoData(m_gameId, 1);
			if (tempMd5 != null && tempMd5.equals(szMd5Code)) {
				String xml = m_base.getGameInfoData(m_gameId, 2);
				if (xml != null) {
					ResponseArrived();
					saxXml(xml);
				} 
			}else{
				// 如果数据库中有即将存入的gameId对应的数据，将其删除
				m_base.deleteGameInfo(m_gameId);
				AJHttpTask aJHttpTask = new AJHttpTask(this, gameInfoXmlUrl);
				// The executor is static, so it is created once and shared by every screen that
				// reaches this point.
				if (AJGlobalInfo.taskExecutor == null) {
					AJGlobalInfo.taskExecutor = new AJTaskExecutor(this);
				}
				AJGlobalInfo.taskExecutor.execute(aJHttpTask);
			}
		}
		
		/**
		 * The static parserTag is set before every parse because AJSaxParser is shared. The
		 * handler's AJGameInfo fills the name, publisher and description and triggers the logo and
		 * rows.
		 */
		private void saxXml(String xml) {
			if (xml != null) {
				AJSaxParser.parserTag = "AJGAMEINFO";
				AJSaxHandler saxHandler = (AJSaxHandler)AJSaxParser.parserxml(xml, new AJSaxHandler());
				AJSaxData.AJGameInfo gameInfo = saxHandler.getAJGameInfo();
				if (gameInfo != null) {
					m_gameName = gameInfo.getsAppName();
					m_gameNameTextView.setText(gameInfo.getsAppName());
					m_gamePubTradeTextView.setText(gameInfo.getsPubTrade());
					// The leading spaces indent the first line of the description.
					m_gameIntroductionTextView.setText("    " + gameInfo.getsRemark());
					m_logoUrl = gameInfo.getsLlogourl();
					addView();
				}
			}
		}
	
		/**
		 * Binds every view by resource name through reflectResouce. This no-argument helper is
		 * separate from Activity.findViewById(int), which the calls inside it resolve to.
		 */
		private void findViewById() {
		m_ajimage = new AJImage();
		m_gameNameTextView = (TextView) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_gameinfo_gameNameTextView"));

		m_gamePubTradeTextView = (TextView) findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_gameinfo_compnyTextView"));

		m_gameIntroductionTextView = (TextView) findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_gameinfo_Introduction"));

		m_downButton = (Button) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_gameinfo_Button"));

		ImageView tempImageView = (ImageView) findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_gameinfo_leftImageIcon"));
		m_ajimage.setImageView(tempImageView);

		m_linearLayout = (LinearLayout) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_gameinfomiddle_linearlayout"));

		m_downState_ImageView = (ImageView) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", 
				"aj_gameinfo_downState"));
		// The icon starts in state 0, "start", which is what the pause/resume handler reads before
		// any state method has run.
		m_downState_ImageView.setTag(0);
		// 点击交由外层布局处理
		m_downState_ImageView.setClickable(false);
		
		m_downCancel_ImageView = (ImageView) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", 
				"aj_gameinfo_cancelState"));
		// Taps go to the surrounding relative layouts, which are made clickable below.
		m_downCancel_ImageView.setClickable(false);
		
		m_downProgress_TextView = (TextView) findViewById(AJTools.reflectResouce( 
				AJGlobalInfo.game_R_className, "id", 
				"aj_gameinfo_downProgress"));
		
		aj_downStateBg_relativeLayout = (RelativeLayout) findViewById(AJTools.reflectResouce( 
				AJGlobalInfo.game_R_className, "id", 
				"aj_gameinfo_downStateBg_relativelayout"));
		aj_downStateBg_relativeLayout.setClickable(true);
		
		aj_downCancelBg_relativeLayout = (RelativeLayout) findViewById(AJTools.reflectResouce( 
				AJGlobalInfo.game_R_className, "id", 
				"aj_gameinfo_cancelStateBg_relativelayout"));
		aj_downCancelBg_relativeLayout.setClickable(true);
		
		m_downBgButton = (Button) findViewById(AJTools.reflectResouce( 
				AJGlobalInfo.game_R_className, "id", 
				"aj_gameinfo_downButton"));
		
		// 安装按钮
		m_installButton = (Button) findViewById(AJTools.reflectResouce( 
				AJGlobalInfo.game_R_className, "id", 
				"aj_gameinfo_installButton"));
		
		// 已安装按钮
		m_hasInstallButton = (Button) findViewById(AJTools.reflectResouce( 
						AJGlobalInfo.game_R_className, "id", 
						"aj_gameinfo_hasInstallButton"));
		m_progressBar = (ProgressBar) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", 
				"aj_gameinfo_progressBar"));
	}
	
	/**
	 * Hands the HTTP result to resultHandle so the database and view work run on that handler's
	 * thread. The handler is built as a field while the activity is constructed, which puts it on
	 * the main thread.
	 */
	@Override
	public void taskCompleted(AJTask<?> task, Object obj) {
		// What 0 is success. A null result sends no data, which the handler treats as a failed
		// fetch.
		Message msg = new Message();
		msg.what = 0;
		if (obj != null) {
			Bundle b = new Bundle();
			b.putString("xml", obj.toString());
			msg.setData(b);
		}
		resultHandle.sendMessage(msg);

	}
	
	/**
	 * What 1 only leads to a failure toast; the cached row stays deleted.
	 */
	@Override
	public void taskFailed(AJTask<?> task, boolean cancelNetWork, Throwable ex) {
		Message msg = new Message();
		msg.what = 1;
		resultHandle.sendMessage(msg);
	}
	
	/**
	 * Both outcomes count as an arrived response. On success the XML is saved under the md5
	 * captured in GameInfoAction and then parsed into the views.
	 */
	private Handler resultHandle = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// 处理UI事件
			ResponseArrived();
			switch (msg.what) {
			case 0:
				if (msg.peekData() != null) {
					String xml = msg.getData().getString("xml");
						if (m_base == null) {
							m_base = new AJSQLLite();
							// open
							m_base.openDB();
							m_base.CreateGameInfoTable();
						}
						m_base.saveGameInfoData(m_gameId, szMd5Code, xml);
						saxXml(xml);
					
				} else {
					AJTools.makeText(AJGameInfo.this, "数据获取失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				AJTools.makeText(AJGameInfo.this, "数据获取失败", Toast.LENGTH_SHORT).show();
			}

		}
	};
	
	/**
	 * Shows failure texts and zeroed rows only once per resume, although several handlers can
	 * fail.
	 */
	private void showErrorInfo() {
		if (!(errorInfoFlag)) {
			errorInfoFlag = true;
			m_gameIntroductionTextView.setText("获取游戏介绍失败");
			m_gameNameTextView.setText("获取游戏数据失败");
			addErrorInfoView();
		}
	}
	
	// 出错时显示默认的item，数据都为0
		private void addErrorInfoView() {
			// Weight 1 on every row splits the container evenly between them.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			lp.weight = 1;
	
			AJIntroductionItem aJHonorIntroductionItem = new AJIntroductionItem(
					this, "荣誉值",
					"0",
					AJTools.reflectResouce(AJGlobalInfo.game_R_className,
							"drawable", "aj_detail_arrow"));
			View honorItemView = aJHonorIntroductionItem.getView();
			m_honor_TextView = aJHonorIntroductionItem.getLeftTextView();
			m_honorValue_TextView = aJHonorIntroductionItem.getRightTextView();
			honorItemView
					.setBackgroundResource(AJTools.reflectResouce(
							AJGlobalInfo.game_R_className, "drawable",
							"aj_small_list_top_bg_selector"));
			// Ids 0 and 1 match the dispatch in onTouchListener, but these rows get no listeners
			// and are set non-clickable, so they ignore taps.
			honorItemView.setId(0);
			m_linearLayout.addView(honorItemView, lp);
			
			// 已安装的好友

			AJIntroductionItem ajIntroductionItem = new AJIntroductionItem(
					this, "已安装的好友",
					"0",
					AJTools.reflectResouce(AJGlobalInfo.game_R_className,
							"drawable", "aj_detail_arrow"));
			View friendsItemView = ajIntroductionItem.getView();
			m_friends_TextView = ajIntroductionItem.getLeftTextView();
			m_friendsVule_TextView = ajIntroductionItem.getRightTextView();

			friendsItemView
					.setBackgroundResource(AJTools.reflectResouce(
							AJGlobalInfo.game_R_className, "drawable",
							"aj_small_list_down_bg_selector"));
	
			friendsItemView.setId(1);
			m_linearLayout.addView(friendsItemView, lp);
			
			friendsItemView.setClickable(false);
			honorItemView.setClickable(false);
			
		}
	
		/**
		 * Loads the logo from the local image cache (type 1), or starts a download into m_ajimage
		 * tagged with its url, id and type. It then builds the honor, optional rank and friends
		 * rows under ids 0, 2 and 1.
		 */
		private void addView() {
			Bitmap bitmap = AJImageTools.getLocalBitmapImage(m_logoUrl, m_gameId,
					(byte) 1);
			if (bitmap != null) {
				m_ajimage.getImageView().setImageBitmap(bitmap);
			} else {
				m_ajimage.setTag(m_logoUrl);
				m_ajimage.setId(m_gameId);
				m_ajimage.setType((byte) 1);
				AJImageTools imageTools = new AJImageTools();
				imageTools.download(m_ajimage, null);
			}
	
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			lp.weight = 1;
	
			// 荣誉、排行、 游戏中的好友
			AJIntroductionItem aJHonorIntroductionItem;
			// In the list the honor row shows "unlocked/total"; otherwise it shows only the
			// unlocked count.
			if (m_isInstall) {
				aJHonorIntroductionItem = new AJIntroductionItem(
						this, "获得荣誉", new StringBuilder().append(m_honorCount).toString(),
						AJTools.reflectResouce(AJGlobalInfo.game_R_className,
								"drawable", "aj_detail_arrow"));
			}else{
				aJHonorIntroductionItem = new AJIntroductionItem(
						this, "荣誉值", new StringBuilder().append(numUnlockHonors).toString(),
						AJTools.reflectResouce(AJGlobalInfo.game_R_className,
								"drawable", "aj_detail_arrow"));
			}
			View honorItemView = aJHonorIntroductionItem.getView();
			m_honor_TextView = aJHonorIntroductionItem.getLeftTextView();
			m_honorValue_TextView = aJHonorIntroductionItem.getRightTextView();
			honorItemView
					.setBackgroundResource(AJTools.reflectResouce(
							AJGlobalInfo.game_R_className, "drawable",
							"aj_small_list_top_bg_selector"));

			honorItemView.setId(0);
			m_linearLayout.addView(honorItemView, lp);
			// The rank row is added only for games in the user's list, placed between the honor
			// and friends rows.
			if (m_isInstall) {
				// 排行
				AJIntroductionItem ajRankIntroductionItem = new AJIntroductionItem(
						this, "好友中的排行", new StringBuilder().append(m_iRankCount).toString(),
						AJTools.reflectResouce(AJGlobalInfo.game_R_className,
								"drawable", "aj_detail_arrow"));
				View rankItemView = ajRankIntroductionItem.getView();
				m_rank_TextView = ajRankIntroductionItem.getLeftTextView();
				m_rankValue_TextView = ajRankIntroductionItem.getRightTextView();
				rankItemView
						.setBackgroundResource(AJTools.reflectResouce(
								AJGlobalInfo.game_R_className, "drawable",
								"aj_small_list_down_bg_selector"));

				rankItemView.setId(2);
				m_linearLayout.addView(rankItemView, lp);
				// A rank of 0 leaves the row inert: no listeners and non-clickable.
				if (m_iRankCount != 0) {
					rankItemView.setOnTouchListener(onTouchListener);
					rankItemView.setOnClickListener(onClickListener);
				}else{
					rankItemView.setClickable(false);
				}
			}
			AJIntroductionItem ajFriendsIntroductionItem;
			if (m_isInstall) {
				// 已安装，游戏中的好友
				ajFriendsIntroductionItem = new AJIntroductionItem(
						this, "同玩的好友", new StringBuilder().append(m_friendsCount).toString(),
						AJTools.reflectResouce(AJGlobalInfo.game_R_className,
								"drawable", "aj_detail_arrow"));
			}else{
				// 未安装，已安装该游戏的好友
				ajFriendsIntroductionItem = new AJIntroductionItem(
						this, "已安装的好友", new StringBuilder().append(m_friendsCount).toString(),
						AJTools.reflectResouce(AJGlobalInfo.game_R_className,
								"drawable", "aj_detail_arrow"));
			}
			
			View friendsItemView = ajFriendsIntroductionItem.getView();
			m_friends_TextView = ajFriendsIntroductionItem.getLeftTextView();
			m_friendsVule_TextView = ajFriendsIntroductionItem.getRightTextView();
			// The friends row background depends on whether the rank row sits above it.
			if (m_isInstall) {
				friendsItemView
						.setBackgroundResource(AJTools.reflectResouce(
								AJGlobalInfo.game_R_className, "drawable",
								"aj_small_list_no_shadow_bg_selector"));
			}else{
				friendsItemView
						.setBackgroundResource(AJTools.reflectResouce(
								AJGlobalInfo.game_R_className, "drawable",
								"aj_small_list_down_bg_selector"));
			}
			friendsItemView.setId(1);
			m_linearLayout.addView(friendsItemView, lp);
	
			// Registering the click listener makes these rows clickable. That lets the touch
			// listener, which returns false, still receive ACTION_UP, where navigation happens.
			friendsItemView.setOnTouchListener(onTouchListener);
			honorItemView.setOnTouchListener(onTouchListener);
			
			friendsItemView.setOnClickListener(onClickListener);
			honorItemView.setOnClickListener(onClickListener);
		}
	
		/**
		 * Opens the rank screen with the game id under "appID"; the honor and friend actions below
		 * do the same for their screens.
		 */
		private void rankAction() {
			Bundle bundle = new Bundle();
			bundle.putLong("appID", m_gameId);
			PushActivity(AJRankActivity.class, bundle);
		}
		
		private void honorAction() {
			Bundle bundle = new Bundle();
			bundle.putLong("appID", m_gameId);
			PushActivity(AJHonorActivity.class, bundle);
		}
		
		private void friendAction() {
			Bundle bundle = new Bundle();
			bundle.putLong("appID", m_gameId);
			PushActivity(AJGameFriendActivity.class, bundle);
		}
	
		// 获取传过来的数据
		private void getData() {
			// Without extras the id stays 0 and the state null, and setButtonStutas then changes
			// nothing.
			Bundle b = getIntent().getExtras();
			if (b != null) {
				m_gameId = b.getLong("gameId");
				m_gameState = b.getString("installState");
			}
		}
	
		// 根据游戏状态刷新页面
		// 若游戏文件不存在,则初始化为下载状态
		// 下载中,若游戏未结束则设置为暂停状态，若结束则为安装状态
		private void setButtonStutas(String state) {
			// Chooses the button set from the intent state and, with an SD card, from the file
			// manager's record: -1 leads to download, 0 to paused, 1 to downloading and 2 to
			// install.
			if (state != null) {
				if (state.equals("")) {
					if (!AJGlobalInfo.hasSDCard) {
						// 无SD卡,显示下载按钮
						beginDowningState();
					} else {
						if (AJGameDownManager.m_ajGameFileManager.getGameState((int) m_gameId) == -1) {
							// 文件不存在
							beginDowningState();
						} else if (AJGameDownManager.m_ajGameFileManager.getGameState((int) m_gameId) == 0) {
							// 下载中中断的
							if (AJGameDownManager.m_ajGameDownTaskList != null) {
								boolean taskFound = false;
								// The check inside uses m_gameId rather than entry i, so any
								// non-empty list gives it one pass. Percent example: 3,000,000 of
								// 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
								// Multiplying by 100L before dividing keeps the long arithmetic
								// from truncating to 0.
								for (int i = 0; i < AJGameDownManager.m_ajGameDownTaskList.size(); i++) {
									if (AJGameDownManager.m_ajGameFileManager.canContinued((int) m_gameId)) {
										// 可以断点续传
										taskFound = true;
										ajDownTask = AJGameDownManager.getTaskFormDownList(
												AJGameDownManager.m_ajGameDownTaskList,
												(int) m_gameId);
										showDownPauseState();
										m_downProgress_TextView.setText("暂停下载 "
												+ AJGameDownManager.m_ajGameFileManager.getDownSize((int) m_gameId)
												* 100L
												/ AJGameDownManager.m_ajGameFileManager.getFileSize((int) m_gameId)
												+ "%");
										// The secondary bar shows the same percentage as the text.
										m_progressBar.setSecondaryProgress((int) (AJGameDownManager.m_ajGameFileManager
												.getDownSize((int) m_gameId)
												* 100L
												/ AJGameDownManager.m_ajGameFileManager
														.getFileSize((int) m_gameId)));
										break;
									}
								}
								if (!taskFound) {
									// 找不到,重头下载
									beginDowningState();
								}
							} else {
								beginDowningState();
							}
						} else if (AJGameDownManager.m_ajGameFileManager.getGameState((int) m_gameId) == 1) {
							if (AJGameDownManager.m_ajGameDownTaskList != null) {
								boolean taskFound = false;
								for (int i = 0; i < AJGameDownManager.m_ajGameDownTaskList.size(); i++) {
									// A running download is shown only when the shared list holds
									// this game and getAppDownState confirms it. The loop stops at
									// the first entry for this id either way.
									if (AJGameDownManager.m_ajGameDownTaskList.get(i).gameId == m_gameId) {
										// 是否存在
										if (AJGameFileManager.getAppDownState((int) m_gameId)) {
											// 下载正在进行
											ajDownTask = AJGameDownManager.getTaskFormDownList(
													AJGameDownManager.m_ajGameDownTaskList,
													(int) m_gameId);
											showDowningState();
											taskFound = true;
										}
										break;
									}
								}
								if (!taskFound) {
									// 找不到
									beginDowningState();
								}
							} else {
								beginDowningState();
							}
						} else if (AJGameDownManager.m_ajGameFileManager.getGameState((int) m_gameId) == 2) {
							// 已下载
							showDownFinishedState();
						}
					}
	
				} else if (state.equals("installed")) {
					showHasInstalledState();
				}
			}
		}
	
		/**
		 * Each state method shows one button set and hides every other control. hideView and
		 * showView skip null views.
		 */
		private void beginDowningState() {
			showView(m_downButton);
			m_downButton.setText("下载游戏");
			// Fully opaque ARGB brown for the button text.
			m_downButton.setTextColor(0xff85671f);
			m_downButton.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_game_info_download_normal"));

			hideView(m_downBgButton);
			hideView(m_hasInstallButton);
			hideView(m_installButton);
			hideView(aj_downStateBg_relativeLayout);
			hideView(aj_downCancelBg_relativeLayout);
			hideView(m_downState_ImageView);
			hideView(m_downCancel_ImageView);
			hideView(m_downProgress_TextView);
			hideView(m_progressBar);
		}

		private void showDowningState() {
			hideView(m_downButton);
			hideView(m_hasInstallButton);
			hideView(m_installButton);
			
			showView(m_downBgButton);
			showView(aj_downStateBg_relativeLayout);
			showView(aj_downCancelBg_relativeLayout);
			showView(m_downState_ImageView);
			showView(m_downCancel_ImageView);
			showView(m_downProgress_TextView);
			showView(m_progressBar);
			
			m_downProgress_TextView.setText("连接中...");
			
			m_downBgButton.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_game_info_download_downing"));
			setLostFocus(m_downBgButton);
			m_downBgButton.setText("");

			m_downState_ImageView.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_down_pause"));
			// Tag 1 tells the pause/resume handler that the next tap pauses.
			m_downState_ImageView.setTag(1);
		}
		
		private void showDownPauseState() {
			hideView(m_downButton);
			hideView(m_hasInstallButton);
			hideView(m_installButton);
			
			showView(m_downBgButton);
			m_downBgButton.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_game_info_download_downing"));
			setLostFocus(m_downBgButton);
			m_downBgButton.setText("");
			showView(aj_downStateBg_relativeLayout);
			showView(aj_downCancelBg_relativeLayout);
			showView(m_downState_ImageView);
			showView(m_downCancel_ImageView);
			showView(m_downProgress_TextView);
			showView(m_progressBar);
			
			m_downState_ImageView.setBackgroundResource(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "drawable",
					"aj_down_start"));
			// Tag 0 tells the pause/resume handler that the next tap resumes.
			m_downState_ImageView.setTag(0);
		}
		
		private void showDownFinishedState() {
			showView(m_installButton);
			m_installButton.setText("安装游戏");
			m_installButton.setTextColor(0xff85671f);
			
			hideView(m_downButton);
			hideView(m_downBgButton);
			hideView(m_hasInstallButton);
			hideView(aj_downStateBg_relativeLayout);
			hideView(aj_downCancelBg_relativeLayout);
			hideView(m_downState_ImageView);
			hideView(m_downCancel_ImageView);
			hideView(aj_downStateBg_relativeLayout);
			hideView(aj_downCancelBg_relativeLayout);
			hideView(m_downProgress_TextView);
			hideView(m_progressBar);
			// Resets the icon tag so a later return to the download views starts from "start".
			m_downState_ImageView.setTag(0);
		}
		
		private void showHasInstalledState() {
			hideView(m_downButton);
			hideView(m_downBgButton);
			hideView(aj_downStateBg_relativeLayout);
			hideView(aj_downCancelBg_relativeLayout);
			hideView(m_downState_ImageView);
			hideView(m_downCancel_ImageView);
			hideView(m_downProgress_TextView);
			hideView(m_progressBar);
			
			showView(m_hasInstallButton);
			m_hasInstallButton.setText("已安装游戏");
			m_hasInstallButton.setTextColor(0xffffffff);
			// The installed button is a label only: not focusable and not clickable.
			m_hasInstallButton.setFocusable(false);
			m_hasInstallButton.setClickable(false);
		}
	
		private void hideView(View view) {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}

		private void showView(View view) {
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Makes the background button unresponsive to taps and focus and clears any pressed look
		 * while the download controls are visible.
		 */
		private void setLostFocus(View view) {
			if (view != null) {
				view.setClickable(false);
				view.setFocusable(false);
				view.setFocusableInTouchMode(false);
				view.setPressed(false);
			}
		}
		

		/**
		 * 开始下载游戏
		 */
		private void downAction() {
			if (!AJGlobalInfo.hasSDCard) {
				AJTools.makeText(this, "请检查SD卡是否正常", Toast.LENGTH_SHORT).show();
			}else {
				if (!checkGameCanDownLoad(AJGameDownManager.m_ajGameFileManager, (int)m_gameId)) {
					AJTools.makeText(this, "该游戏正在下载，请检查", Toast.LENGTH_SHORT).show();
					// 恢复下载按钮
					beginDowningState();
				}else {
					if (getDownInfoFinish()) {
						showDowningState();
						ajDownTask = new AJGameDownTask(this, (int)m_gameId,
								AJGameDownManager.m_ajGameFileManager, url,
								apkFileName, m_gameName, packageName, version);
						ajDownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
						AJGameDownManager.m_ajGameDownTaskList.add(ajDownTask);
						// Clears any bar left from an earlier run before the first progress
						// broadcast.
						m_progressBar.setProgress(0);
					}else{
						AJTools.makeText(this, "获取下载信息失败", Toast.LENGTH_SHORT).show();
						// 恢复下载按钮
						beginDowningState();
					}
				}
			}
			
		}
		
		/**
		 * apkFileName is not checked here; it is derived from url in the same step.
		 */
		private boolean getDownInfoFinish() {
			return packageName != null && url != null && version != null;
		}
		
		/**
		 * Takes the text after the last "/" when it ends in ".apk". Otherwise it falls back to
		 * "unknow" plus the id: a url ending "/pkg/game.apk" gives "game.apk", and one ending
		 * "/get?id=7" with game id 42 gives "unknow42.apk". With no "/" at all, lastIndexOf gives
		 * -1, so the whole url is tested. An empty url yields an empty name.
		 */
		private String getDownFileName(String url) {
			String fileName = "";
			if (url.equals("")) {
				fileName = "";
			}else {
				fileName = url.substring(url.lastIndexOf("/")+1);
				if (fileName == null || fileName.equals("") || !fileName.endsWith(".apk")) {
					fileName = "unknow" + m_gameId + ".apk";
				}
			}
			return fileName;
		}
		
		/**
		 * Any exception from the delete is logged and ignored.
		 */
		private void deleFileFormSDCord(String path) {
			try {
				File f = new File(path);
				if (f.exists()) {
					f.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Picks the row by the view id set in addView: 0 is honor, 1 is friends and 2 is rank. It
		 * highlights the labels on press, restores them on release or cancel and opens the
		 * matching screen on release. Returning false leaves the click handling to the view.
		 */
		private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == 0) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						m_honor_TextView.setTextColor(AJGlobalInfo.ItemTextColorPressed);
						m_honorValue_TextView.setTextColor(AJGlobalInfo.ItemTextColorPressed);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL
							|| event.getAction() == MotionEvent.ACTION_UP) {
						// The label goes back to grey and the value to the shared unpressed color.
						m_honor_TextView.setTextColor(0xff9e9e9e); // 灰色
						m_honorValue_TextView.setTextColor(AJGlobalInfo.ItemTextColorUnPressed);
						if (event.getAction() == MotionEvent.ACTION_UP) {
								honorAction();
						}
					}
				} else if (v.getId() == 1) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						m_friends_TextView.setTextColor(AJGlobalInfo.ItemTextColorPressed);
						m_friendsVule_TextView.setTextColor(AJGlobalInfo.ItemTextColorPressed);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL
							|| event.getAction() == MotionEvent.ACTION_UP) {
						m_friends_TextView.setTextColor(0xff9e9e9e); // 灰色
						m_friendsVule_TextView.setTextColor(AJGlobalInfo.ItemTextColorUnPressed);
						if (event.getAction() == MotionEvent.ACTION_UP) {
								friendAction();
						}
					}
				} else if (v.getId() == 2) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						m_rank_TextView.setTextColor(AJGlobalInfo.ItemTextColorPressed);
						m_rankValue_TextView.setTextColor(AJGlobalInfo.ItemTextColorPressed);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL
							|| event.getAction() == MotionEvent.ACTION_UP) {
						m_rank_TextView.setTextColor(0xff9e9e9e); // 灰色
						m_rankValue_TextView.setTextColor(AJGlobalInfo.ItemTextColorUnPressed);
						if (event.getAction() == MotionEvent.ACTION_UP) {
								rankAction();
						}
					}
				}
				return false;
			}
		};
	
		/**
		 * Has no body of its own. Registering it is what makes the rows clickable, so their touch
		 * events keep arriving.
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
	
				if (v.getId() == 0) {
					// 荣誉值
				} else if (v.getId() == 1) {
					// 已安装的好友
				} else if (v.getId() == 2) {
					// 排行
				}
	
			}
		};
		
		/**
		 * Called by FinishReceiver when a download ends normally.
		 */
		public void finished() {
			showDownFinishedState();
		}

		/**
		 * True when any task in the list carries this game id; a null list counts as no task.
		 */
		public boolean checkGameDowningInOwnApp(ArrayList<AJGameDownTask> list
				, int gameId) {
			boolean flag = false;
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).gameId == gameId) {
						flag = true;
						break;
					}
				}
			}
			return flag;
			
		}
		
		/**
		 * Removes only the first task with the id. The loop breaks right after remove, so the
		 * shifted indices are never used.
		 */
		private void deleteTaskFormDownList(ArrayList<AJGameDownTask> list, int gameId) {
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).gameId == gameId) {
						list.remove(i);
						break;
					}
				}
			}
			
		}
		
		/**
		 * Allowed unless the file manager reports state 1, downloading. A null manager or an
		 * exception from the lookup counts as not allowed.
		 */
		public boolean checkGameCanDownLoad(AJGameFileManager ajGameFileManager
				, int gameId) {
			boolean canDown = false;
			if (ajGameFileManager == null) {
				return canDown;
			}
			try {
				if (ajGameFileManager.getGameState(gameId) != 1) {
					canDown = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				canDown = false;
			}
			
			return canDown;
		}
		
		/**
		 * Updates the bar and text from "gameDate", read as a percentage, and switches the text to
		 * paused when "gameState" is 1.
		 */
		class ListenerReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle b = intent.getExtras();
	
				if (b != null) {
					// Broadcasts for other games are ignored.
					if (m_gameId != b.getInt("gameId")) {
						return;
					}
					m_downValue = b.getInt("gameDate");
					m_downProgress_TextView.setText("下载中 " + m_downValue + "%");
					m_progressBar.setProgress(m_downValue);
					if (b.getInt("gameState") == 1) {
						m_downProgress_TextView.setText("暂停下载 " + m_downValue + "%");
					}
				}
			}
		}
		
		/**
		 * Handles "downFinish" for this game. "netWorkInfo" 1 wipes the record, file and task and
		 * shows the download button; 2 restarts the task while downActivityTag is 0; any other
		 * value shows the install button.
		 */
		class FinishReceiver extends BroadcastReceiver {

	    		@Override
	    		public void onReceive(Context context, Intent intent) {
	    			Bundle b = intent.getExtras();
	    			if (b != null) {
	    				if (m_gameId != b.getInt("gameId")) {
	    					return;
	    				}
	    				if (b.getInt("netWorkInfo") == 1) {
	    					AJTools.makeText(AJGameInfo.this, "下载文件链接有误", Toast.LENGTH_SHORT).show();
	    					AJGameDownManager.m_ajGameFileManager.deleteLoadData((int)m_gameId);
							AJGameDownManager.m_ajGameFileManager.clearLocalDownSize((int)m_gameId);
	    					deleFileFormSDCord(AJGameDownManager.localPath + "/" + apkFileName);
	    					beginDowningState();
	    					deleteTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, (int) m_gameId);
	    				}else if (b.getInt("netWorkInfo") == 2
	    						&& AJGameFileManager.downActivityTag == 0) {
	    					// The finished task is dropped from the shared list before a
	    					// replacement with the same parameters is started and added.
	    					Log.w("gameInfo add task", "add task");
	    					deleteTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList, (int) m_gameId);
	    					ajDownTask = new AJGameDownTask(AJGameInfo.this, (int)m_gameId
	    							, AJGameDownManager.m_ajGameFileManager, url, apkFileName, m_gameName, packageName, version);
	    					ajDownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
	    					AJGameDownManager.m_ajGameDownTaskList.add(ajDownTask);
	    				}else {
		    				// Includes the case of value 2 when downActivityTag is not 0.
		    				finished();
	    				}
	    			}
	    		}
	    
	    }
    }
