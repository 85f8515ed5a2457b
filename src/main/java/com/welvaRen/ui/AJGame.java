/*
 * Shows games in two tabs, all games and the user's tagged games, with paged server fetches,
 * static caching and lazy icons. When DoRequests runs, it picks the current tab and either
 * rebuilds rows from the tab's static cache or resets paging and starts a fetch. Each page handler
 * appends rows, models and cache entries, then asks for the next page until the reported total is
 * reached, and only then builds a fresh adapter. The adapter pads the list with blank rows to fill
 * the screen and registers its visible holders, whose icons getImageIcon loads from disk or
 * downloads on layout and scroll events. While the rows fit on screen, dispatchTouchEvent swallows
 * small drags and cancels larger ones.
 */
package com.welvaRen.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.customItem.AJGameTopButtonItem;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TBaseGameInfo;
import com.welvaRen.network.protocol.TIgamePlusGetAllAppRes;
import com.welvaRen.network.protocol.TIgamePlusGetTagRes;
import com.welvaRen.network.requests.AJGameRequest;
import com.welvaRen.tools.AJGameModel;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJImage;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;
import com.welvaRen.ui.common.AJImageCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AJGame extends AJActivity {
	/**
	 * Measured once by getListAttribute and then shared by every adapter and every later instance
	 * of this activity; -1 means not yet measured.
	 */
	static private int			listHeight = -1;
	static private int			listItemHeight = -1;
	
	/**
	 * Static, so it outlives this activity. Non-null means the whole list was fetched before, and tab
	 * switches or DoRequests rebuild from it without a request.
	 */
	static public ArrayList<TBaseGameInfo>			m_allGameaJTBaseGameInfo;	//缓存到内存中的所有游戏
	/**
	 * Filled page by page in initMyGameListData and reused across visits like the all-games cache
	 * above.
	 */
	static public ArrayList<TBaseGameInfo>         m_myGameaJTBaseGameInfo;	//缓存到内存中的游戏标签
	
	private byte                    m_gameType;						//0，为全部游戏；1，为我的游戏
	private Button 					m_allGameBt, m_myGameBt;					//全部游戏、我的游戏
	private ListView 				m_gameList;							//游戏列表
	private AJGameModel				m_JGameModel;						//游戏数据模型
	
	/**
	 * Each holds only the game count of the latest page, not a running total.
	 */
	private int 					m_allGameCount = -1;
	private int 					m_myGameCount = -1;
	private TIgamePlusGetAllAppRes	m_allGameList;						//全部游戏列表
	private TIgamePlusGetTagRes		m_myGameList;						//标签游戏列表
	private List<Map<String, Object>> 	m_allGameDatalist;				// 适配器所需数据
    private List<Map<String, Object>>	m_myGameDatalist;				// 适配器所需数据
	private FailedState				m_failedStatge = FailedState.FAILED_GAME;
	/**
	 * Paging state is shared by both tabs, so it is reset before each fresh fetch.
	 */
	private int						startNum = 0;                       //游戏起始位置
	/**
	 * Page size for both tabs; startNum is the offset of the next page, and reqfinishedNum counts
	 * the games received before the current page.
	 */
	private int						reqNum = 10;                        //每次请求返回的游戏数量
	private	int						reqfinishedNum = 0;                 //所有已返回的游戏数量
	private AJImageCache 			aJImageCache;
	private HashMap<String, Bitmap> cacheHashMap;
	private AJImageTools            m_aJImageTools;
	/**
	 * Reset to false in onResume; while it is false, every row added to the list triggers an icon
	 * load, and once the user drags or flings, loads happen only on scroll state changes.
	 */
	private boolean					initDown;							//初始化下载图片完毕，可以是屏幕加载图片
	/**
	 * getImageIcon skips any icon whose URL string is already in this list, and it hands the list
	 * to each download.
	 */
	private ArrayList<String>		arraylist;							//队列，下载的图片的地址
	/**
	 * Filled in getView for real game rows and never emptied here; as a set it keeps a recycled
	 * holder once, and that holder's AJImage describes whichever row it last showed.
	 */
	private HashSet<MyListAdapter.ViewHolder>		m_imageHashSet;						//集合，存储显示在屏幕上的Item（ViewHolder）
	
	private RelativeLayout			m_relativeLayout;
	private MyListAdapter 			adapter;							//数据适配器
	private ArrayList<AJGameModel>  m_aJAllGameModelList;               //所有游戏数据
	private ArrayList<AJGameModel>  m_aJMyGameModelList;                //我的游戏数据
	
	/**
	 * Set by getListAttribute; getCount never reports fewer rows than this, so the extra positions
	 * become blank rows.
	 */
	private int						minCountShowItemInList;				//list中item至少显示的数量 
	/**
	 * Compared with MotionEvent y values, which are in pixels.
	 */
	private final float				MAX_DROP_DIST = 20f;
	private boolean					m_isScrollEnabled = true;
	private float					m_startY = 0, m_lastY = 0;						// 用于求DOWN点移动的距离
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setListener, whose scroll and layout listeners use the cache, URL list
		// and holder set created here.
		init();
		// Must run before setTopButton, which passes m_gameType to the button item so it opens on
		// the right tab; with no extras the tab stays 0.
		getGameType();						// 得到游戏类型
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_game"));
		// Resources are looked up by name through the class named in AJGlobalInfo.game_R_className
		// rather than by compiled ids.
		m_gameList = (ListView) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gameList"));
		// getListAttribute later adds an invisible measuring row to this layout.
		m_relativeLayout = (RelativeLayout) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_game_relativelayout"));
		m_aJAllGameModelList = new ArrayList<AJGameModel>();
        m_aJMyGameModelList = new ArrayList<AJGameModel>();
        // These list objects are created once and handed by reference to every adapter, which is
        // why the failure handlers can spot the shown tab by comparing the adapter's list with
        // them.
        m_allGameDatalist =  new ArrayList<Map<String,Object>>();
        m_myGameDatalist = new ArrayList<Map<String,Object>>();
		setTopButton();
		// Listeners are attached only when both top buttons exist.
		setListener();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the rows laid out after returning load their icons again until the user scrolls.
		initDown = false;
	}

	/**
	 * 初始化
	 */
	private void init() {
		aJImageCache = AJImageCache.GetInstance();
		cacheHashMap = aJImageCache.getHashMap();
		m_aJImageTools = new AJImageTools();
		arraylist = new ArrayList<String>();
		m_imageHashSet = new HashSet<MyListAdapter.ViewHolder>();
	}
	
	/**
	 * 设置top按钮全部游戏和我的游戏
	 */
	private void setTopButton() {
		AJGameTopButtonItem topButtonItem = new AJGameTopButtonItem(this, "全部游戏", "我的游戏", m_gameType);
		m_allGameBt = topButtonItem.getLeftButton();
		m_myGameBt = topButtonItem.getRightButton();
		SetTitleView(topButtonItem.getView(), (byte) 1, 5);
		return;
	}

	/**
	 * 获取上一个界面跳转的数据
	 */
	private void getGameType() {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			m_gameType = extras.getByte("gameType");
		}
	}
	
	private void resetRequestPosition()
	{
	    // The fetch methods clear a tab's rows only when startNum is 0, so this reset also makes
	    // the next fetch start that tab afresh.
	    startNum = 0;
	    reqNum = 10;
	    reqfinishedNum = 0;
	    
	}
	
	/**
	 * 设置监听器
	 */
	private void setListener() {
		//全部游戏监听器
		if (m_allGameBt != null && m_myGameBt != null) {
			m_allGameBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // A click on the tab already shown does nothing; otherwise the tab is switched
				    // at once, even before a fetch returns, and a failed fetch may switch it back.
				    if(m_gameType != 0)
				    {
				        m_gameType = 0;
				        if(m_allGameaJTBaseGameInfo == null)
                        {
                            resetRequestPosition();
                            DoRequestsForAllGame();
                        }
				        else
				        {
				            // Rebuilds the rows from the static cache with fresh install states,
				            // with no request.
				            initAllGameListCach(m_allGameaJTBaseGameInfo);
				            showGameList(adapter, m_allGameDatalist, m_aJAllGameModelList, (byte) 0);
				        }
				    }
					
				}
			});
			//我的游戏监听器
			m_myGameBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    if(m_gameType != 1)
				    {
				        m_gameType = 1;
				        if(m_myGameaJTBaseGameInfo == null)
                        {
                            resetRequestPosition();
                            DoRequestsForMyGame();
                        }
                        else
                        {
                            initMyGameListCache(m_myGameaJTBaseGameInfo);
                            showGameList(adapter, m_myGameDatalist, m_aJMyGameModelList, (byte) 1);
                        }
				    }
					
				}
			});
			//list滑动监听器
			m_gameList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Idle loads icons for the registered rows; a touch drag marks initDown and
					// loads too; a fling only marks, so no downloads start mid-fling and they
					// resume when the list settles.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						getImageIcon(m_imageHashSet, cacheHashMap, arraylist, m_aJImageTools);
					}
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						initDown = true;
						getImageIcon(m_imageHashSet, cacheHashMap, arraylist, m_aJImageTools);
					}
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						initDown = true;
					}
				}
			});
			//list的item改变监听器
			m_gameList.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
				@Override
				public void onChildViewRemoved(View parent, View child) {
				}

				@Override
				public void onChildViewAdded(View parent, View child) {
					// Covers the first screen of rows, before any scroll event has fired.
					if (!initDown) {
						getImageIcon(m_imageHashSet, cacheHashMap, arraylist, m_aJImageTools);
					}
				}
			});
			//item点击监听器，展现游戏详情
			m_gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (m_gameType == 0) { //点击全部游戏列表item
						// Padding rows sit past the end of the model list, so their clicks are
						// ignored.
						if (position >= m_aJAllGameModelList.size()) {return;}
						m_JGameModel = m_aJAllGameModelList.get(position);
					} else if (m_gameType == 1) {//点击我的游戏列表item
						if (position >= m_aJMyGameModelList.size()) {return;}
						m_JGameModel = m_aJMyGameModelList.get(position);
					}
					showGameDetail(m_JGameModel);
				}
			});
		}
	}
	/**
	 * 加载图片
	 * @param set 显示在屏幕上的Item
	 * @param cache 存放图片的哈希图
	 * @param urlList 队列，加载的图片的地址
	 * @param imageTools 对图片进行加载或者下载的处理类
	 */
	private void getImageIcon(HashSet<MyListAdapter.ViewHolder> set, HashMap<String, Bitmap> cache, ArrayList<String> urlList, AJImageTools imageTools) {
		// For each registered row, tries a local bitmap keyed by the image's tag, id and type; on
		// a miss, starts a download unless its URL is already queued. With any null argument,
		// nothing happens.
		Bitmap bc = null;
		if (set != null && cache != null && imageTools != null && urlList != null) {
			Iterator<MyListAdapter.ViewHolder> it = set.iterator();
			MyListAdapter.ViewHolder holder;
			while (it.hasNext()) {
				
				holder=  it.next();
				AJImage image = holder.m_image;
				bc = AJImageTools.getLocalBitmapImage(image.getTag(), image.getId(), image.getType());
				if (bc != null) {
					image.getImageView().setImageBitmap(bc);
				} else if (!urlList.contains(image.getTag().toString())) {
					
					imageTools.download(image, urlList);
					// Drawing cache is enabled only on rows whose icon was sent for download.
					image.getImageView().setDrawingCacheEnabled(true);		
				}
			}
		}
	}
	
	@Override
	public void DoRequests() {
		//根据模式选择需要加载的列表
		if(m_gameType == 0)
		{
		    if(m_allGameaJTBaseGameInfo != null)        //如果获取过全部游戏则从缓存中读取
            {
                initAllGameListCach(m_allGameaJTBaseGameInfo);
                showGameList(adapter, m_allGameDatalist, m_aJAllGameModelList, (byte) 0);
            }
		    else
		    {
		        resetRequestPosition();
		        DoRequestsForAllGame();
		    }
		}
		else
		{
		    if(m_myGameaJTBaseGameInfo != null)		//如果获取过标签游戏则从缓存中读取
		    {
		        initMyGameListCache(m_myGameaJTBaseGameInfo);
		        showGameList(adapter, m_myGameDatalist, m_aJMyGameModelList, (byte) 1);
		    }
		    else
		    {
		        resetRequestPosition();
		        DoRequestsForMyGame();
		    }

		}
	}

	//获取全部游戏数据
	public void DoRequestsForAllGame() {
    	// BeginRequest runs for every page, but ResponseArrived runs only after the last page.
    	// A fetch from the first game starts the lists afresh, dropping the rows of one that failed.
    	if (startNum == 0) {
    		m_aJAllGameModelList.clear();
    		m_allGameDatalist.clear();
    	}
    	BeginRequest(1);
    	// Asks for reqNum games from offset startNum for the user's Uin, and the reply goes to
    	// HandleGetAllGameList.
    	AJGameRequest.RequestAllGameList(AppleJuice.GetInstance().m_Uin, startNum, reqNum, new IRequestCallBack() {
			@Override
			public void RequestFinished(HashMap<String, Object> map) {
				HandleGetAllGameList(map);
			}
		});
    	return;
    }
	//获取标签游戏数据
	public void DoRequestsForMyGame() {
	    // Same paging scheme as the all-games fetch, with HandleGetMyGameList as the reply
	    // handler.
	    if (startNum == 0) {
	        m_aJMyGameModelList.clear();
	        m_myGameDatalist.clear();
	    }
	    BeginRequest(1);
		AJGameRequest.RequestGameListByTag(AppleJuice.GetInstance().m_Uin, startNum, reqNum, new IRequestCallBack() {
			@Override
			public void RequestFinished(HashMap<String, Object> map) {
				HandleGetMyGameList(map);				
			}
		});
		return;
		
	}
	
    //全部游戏数据处理
	private void HandleGetAllGameList(HashMap<String, Object> map) {
		// A new response object per page; ProccessRetMap fills it and returns nonzero on failure.
		m_allGameList = new TIgamePlusGetAllAppRes();
		int res = AJNetworkUtils.ProccessRetMap(map, m_allGameList);
		if (res != 0) {
			m_failedStatge = FailedState.FAILED_GAME;
			// A list cut off part way is not kept, so the next try or visit fetches it whole; the
			// tab goes back to the list still shown, so its rows open their games and it can be
			// tapped again.
			m_allGameaJTBaseGameInfo = null;
			// This is a reference comparison: an adapter holding m_myGameDatalist means the
			// my-games tab is what is on screen.
			if (m_gameList.getAdapter() != null && ((MyListAdapter) m_gameList.getAdapter()).item == m_myGameDatalist) {
				m_gameType = 1;
			}
			RequestFailed(res);
		} else {
		    // Example with 25 games: page one returns 10, so 0+10<25 and the offset becomes 10;
		    // page two gives 20<25 and the offset becomes 20; page three returns 5, 20+5 is not
		    // below 25, so the list is shown.
		    if((reqfinishedNum + m_allGameList.iRetGameNum) < m_allGameList.iGameTotal)
		    {
		        // Rows are appended before the counters move, though initAllGameListData reads
		        // neither counter.
		        initAllGameListData(m_allGameList);                 //初始化数据 
		        reqfinishedNum += m_allGameList.iRetGameNum;
		        startNum += m_allGameList.iRetGameNum;
		        DoRequestsForAllGame();
		    }
		    else
		    {
		        // A failed page stops the loop instead, in the branch above.
		        ResponseArrived();
		        // The last page is appended after ResponseArrived, and the adapter is then built
		        // over all pages.
		        initAllGameListData(m_allGameList);                 //初始化数据 
                showGameList(adapter, m_allGameDatalist, m_aJAllGameModelList, (byte) 0);	//数据加载完转换到展现界面
		    }

		}
		return;
	}
	//标签游戏数据处理
	private void HandleGetMyGameList(HashMap<String, Object> map) {
	    m_myGameList = new TIgamePlusGetTagRes();
		int res = AJNetworkUtils.ProccessRetMap(map, m_myGameList);
		if (res != 0) {
			m_failedStatge = FailedState.FAILED_GAME;
			m_myGameaJTBaseGameInfo = null;
			// Mirrors the all-games failure branch: if the all-games list is on screen, the tab
			// returns to 0.
			if (m_gameList.getAdapter() != null && ((MyListAdapter) m_gameList.getAdapter()).item == m_allGameDatalist) {
				m_gameType = 0;
			}
			RequestFailed(res);
		} else {	
		    // Same page arithmetic as the all-games handler, with the counters advanced before the
		    // rows are appended.
		    if((reqfinishedNum + m_myGameList.iRetGameNum) < m_myGameList.iGameTotal)
            {
		        reqfinishedNum += m_myGameList.iRetGameNum;
		        startNum += m_myGameList.iRetGameNum;
		        initMyGameListData(m_myGameList);                     //初始化数据
		        DoRequestsForMyGame();
            }
		    else
		    {
		        ResponseArrived();
		        initMyGameListData(m_myGameList);                     //初始化数据
                showGameList(adapter, m_myGameDatalist, m_aJMyGameModelList, (byte) 1);
		    }
			
		}
		return;
	}
	
	//初始化全部游戏数据
	private void initAllGameListData(TIgamePlusGetAllAppRes tigamePlusGetAllAppRes) {
	    if (tigamePlusGetAllAppRes != null) {
			// Each game adds one row map and one model at the same index, keeping both lists
			// aligned for getView and for click positions.
			m_allGameCount = tigamePlusGetAllAppRes.astGameInfoArray.length;
			for (int i = 0; i < m_allGameCount; i++) {
				Map<String, Object> tempMap = new HashMap<String, Object>();
				tempMap.put("gameListItem_gameIcon", AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_gameicon"));
                tempMap.put("gameListItem_rightIcon", AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_detail_arrow"));
                tempMap.put("gameListItem_gameName", tigamePlusGetAllAppRes.astGameInfoArray[i].szGameName);
                // The install state is stored in both the row and the model; getView shows a label
                // only when it is "installed".
                String tempState = AJTools.isInstalledApp(this, tigamePlusGetAllAppRes.astGameInfoArray[i].szGameName, false);
                tempMap.put("gameListitem_gameState", tempState);
                tempMap.put("gameListitem_compnyName", tigamePlusGetAllAppRes.astGameInfoArray[i].szPubTrade);
                AJGameModel aJGameModel = new AJGameModel();
                aJGameModel.setGameId(tigamePlusGetAllAppRes.astGameInfoArray[i].dwGameId);
                aJGameModel.setGameIconUrl(tigamePlusGetAllAppRes.astGameInfoArray[i].szLogoUrl);
                aJGameModel.setInstallState(tempState);
                aJGameModel.setGamePubTrade(tigamePlusGetAllAppRes.astGameInfoArray[i].szPubTrade);
                m_aJAllGameModelList.add(aJGameModel);
                m_allGameDatalist.add(tempMap);
                // The cache is created only on the first game, so if every page is empty it stays
                // null and each later visit fetches again.
                if(m_allGameaJTBaseGameInfo == null)                //将获取过的数据加入到缓存中
                {
                    m_allGameaJTBaseGameInfo = new ArrayList<TBaseGameInfo>();
                }
                m_allGameaJTBaseGameInfo.add(tigamePlusGetAllAppRes.astGameInfoArray[i]);
			}
			
		}
	}
	
	//初始化标签游戏数据
	private void initMyGameListData(TIgamePlusGetTagRes tigamePlusGetMyAppRes) {
		if (tigamePlusGetMyAppRes != null) {
			m_myGameCount = tigamePlusGetMyAppRes.astGameInfoArray.length;
			// Unlike the all-games cache, this one is created even for an empty page, so an empty
			// result is cached and not fetched again.
			if(m_myGameaJTBaseGameInfo == null)      //将获取过的数据加入到缓存中
			{
			    m_myGameaJTBaseGameInfo = new ArrayList<TBaseGameInfo>();
			}
			for (int i = 0; i < m_myGameCount; i++) {
				Map<String, Object> tempMap = new HashMap<String, Object>();
				tempMap.put("gameListItem_gameIcon", AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_gameicon"));
				tempMap.put("gameListItem_rightIcon", AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_detail_arrow"));
				tempMap.put("gameListItem_gameName", tigamePlusGetMyAppRes.astGameInfoArray[i].szGameName);
				tempMap.put("gameListitem_compnyName", tigamePlusGetMyAppRes.astGameInfoArray[i].szPubTrade);
				String tempState = AJTools.isInstalledApp(this, tigamePlusGetMyAppRes.astGameInfoArray[i].szGameName, false);
				tempMap.put("gameListitem_gameState", tempState);
				AJGameModel aJGameModel = new AJGameModel();
                aJGameModel.setGameId(tigamePlusGetMyAppRes.astGameInfoArray[i].dwGameId);
                aJGameModel.setGameIconUrl(tigamePlusGetMyAppRes.astGameInfoArray[i].szLogoUrl);
                aJGameModel.setInstallState(tempState);
                aJGameModel.setGamePubTrade(tigamePlusGetMyAppRes.astGameInfoArray[i].szPubTrade);
                m_aJMyGameModelList.add(aJGameModel);
				m_myGameDatalist.add(tempMap);
				m_myGameaJTBaseGameInfo.add(tigamePlusGetMyAppRes.astGameInfoArray[i]);
				
			}
		
		}
	}
	
	/**
	 * Replaces both all-games lists with rows rebuilt from the cache, recomputing install states,
	 * and leaves the cache itself unchanged; a null cache leaves the lists as they were.
	 */
	private void initAllGameListCach(ArrayList<TBaseGameInfo> cachList)
	{
	    if(cachList != null)
	    {
	        m_aJAllGameModelList.clear();
            m_allGameDatalist.clear();
	        for(int i = 0; i < cachList.size(); i++)
	        {
	            Map<String, Object> tempMap = new HashMap<String, Object>();
	            tempMap.put("gameListItem_gameIcon", AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_gameicon"));
                tempMap.put("gameListItem_rightIcon", AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_detail_arrow"));
                tempMap.put("gameListItem_gameName", cachList.get(i).szGameName);
                String tempState = AJTools.isInstalledApp(this, cachList.get(i).szGameName, false);
                tempMap.put("gameListitem_gameState", tempState);
                tempMap.put("gameListitem_compnyName", cachList.get(i).szPubTrade);
                AJGameModel aJGameModel = new AJGameModel();
                aJGameModel.setGameId(cachList.get(i).dwGameId);
                aJGameModel.setGameIconUrl(cachList.get(i).szLogoUrl);
                aJGameModel.setInstallState(tempState);
                aJGameModel.setGamePubTrade(cachList.get(i).szPubTrade);
                m_aJAllGameModelList.add(aJGameModel);
                m_allGameDatalist.add(tempMap);
	            
	        }
	    }
	}
	
	/**
	 * Does the same for the my-games lists and its cache.
	 */
	private void initMyGameListCache(ArrayList<TBaseGameInfo> cachList)
    {
        if(cachList != null)
        {
            m_aJMyGameModelList.clear();
            m_myGameDatalist.clear();
            for(int i = 0; i < cachList.size(); i++)
            {
                Map<String, Object> tempMap = new HashMap<String, Object>();
                tempMap.put("gameListItem_gameIcon", AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_gameicon"));
                tempMap.put("gameListItem_rightIcon", AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_detail_arrow"));
                tempMap.put("gameListItem_gameName", cachList.get(i).szGameName);
                String tempState = AJTools.isInstalledApp(this, cachList.get(i).szGameName, false);
                tempMap.put("gameListitem_gameState", tempState);
                tempMap.put("gameListitem_compnyName", cachList.get(i).szPubTrade);
                AJGameModel aJGameModel = new AJGameModel();
                aJGameModel.setGameId(cachList.get(i).dwGameId);
                aJGameModel.setGameIconUrl(cachList.get(i).szLogoUrl);
                aJGameModel.setInstallState(tempState);
                aJGameModel.setGamePubTrade(cachList.get(i).szPubTrade);
                m_aJMyGameModelList.add(aJGameModel);
                m_myGameDatalist.add(tempMap);
                
            }
        }
    }
	
	//调用adapter
    private void showGameList(MyListAdapter adapter, List<Map<String, Object>> list, ArrayList<AJGameModel> modelList, byte type) {
		// A fresh adapter is built each time, and its constructor measures the list to set the
		// padding count; m_gameType then follows the tab shown.
		adapter = new MyListAdapter(this, list, modelList);
		adapter.notifyDataSetChanged();
		m_gameList.setAdapter(adapter);
		m_gameType = type;
	}
	
    /**
     * 自定义的Adapter
     */
	class MyListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		private List<Map<String, Object>> item;
		private ArrayList<AJGameModel>  m_aJGameModel;
		private Bitmap defIconBitmap,rightIcon;
		class ViewHolder {
			public TextView m_gameNoDataTextView;
			public TextView m_gameNameTextView;
			public TextView m_companyTextView;//公司类型
			public TextView m_gameStatetTextview;
			public ImageView m_rightIcon;
			public AJImage m_image;
		}
		public MyListAdapter(Context __context, List<Map<String, Object>> _item,ArrayList<AJGameModel> _aJGameModel) {
			this.context = __context;
			this.item = _item;
			this.m_aJGameModel = _aJGameModel;
			this.mInflater = LayoutInflater.from(context);
			this.defIconBitmap = BitmapFactory.decodeResource(context.getResources(), AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_gameicon"));
			// Every row stores the same arrow id, so the first row's is decoded once; with no
			// rows, rightIcon stays null.
			if(item.size()>0){this.rightIcon = BitmapFactory.decodeResource(context.getResources(), (Integer)item.get(0).get("gameListItem_rightIcon"));}
			// Runs in the constructor so the padding count is ready before the list first calls
			// getCount.
			getListAttribute(mInflater, item);
		}

		@Override
		public int getCount() {
			// Example: if 8 rows fit and there are 3 games, getListAttribute raises the minimum to
			// 10, so positions 3 to 9 are blank rows.
			return (minCountShowItemInList <= item.size()) ? item.size() : minCountShowItemInList;
		}

		@Override
		public Object getItem(int position) {
			return item.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_game_listitem"), null);
				holder = new ViewHolder();
				holder.m_image=new AJImage();
				holder.m_gameNoDataTextView = (TextView) convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gamelistitem_noDataText"));
				holder.m_gameNameTextView = (TextView) convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gamelistitem_gameNameTextView"));
				holder.m_companyTextView = (TextView) convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gamelistitem_compnyTextView"));
				holder.m_gameStatetTextview = (TextView) convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gamelistitem_gameStateTextView"));
				ImageView image = (ImageView) convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gamelistitem_leftImageIcon"));
				holder.m_image.setImageView(image);
				holder.m_rightIcon=(ImageView) convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gamelistitem_rightImageIcon"));	
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Padding rows keep the alternating background but hide the icon and are not
			// clickable.
			if(position >= item.size() && item.size() > 0){
				if(position%2 == 0) 
				{
			        convertView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_up_bg_normal"));
				}
				else 
				{
			        convertView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_down_bg_normal"));
				}
				holder.m_image.getImageView().setVisibility(View.GONE);
				convertView.setClickable(false);
			}else if(item.size() == 0){
				if(position%2 == 0) {
			        convertView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_up_bg_normal"));
				}else {
			        convertView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_down_bg_normal"));
				}
				// With no games at all, only the first row shows the no-data text.
				if(position == 0)
				{
					holder.m_gameNoDataTextView.setVisibility(View.VISIBLE);
					holder.m_gameNoDataTextView.setClickable(false);
					holder.m_gameNoDataTextView.setText("没有相关游戏！");
				}
				holder.m_image.getImageView().setVisibility(View.GONE);
				convertView.setClickable(false);
			}else {
				// The icon URL, game id and type 1 set here are the keys getImageIcon later passes
				// to getLocalBitmapImage.
				holder.m_image.setTag(m_aJGameModel.get(position).getGameIconUrl());
				holder.m_image.setId(m_aJGameModel.get(position).getGameId());
				holder.m_image.setType((byte) 1);
                // A memory-cache hit shows the icon at once; otherwise the default icon stays
                // until getImageIcon replaces it.
                if (cacheHashMap.containsKey(holder.m_image.getTag().toString())) {
                    Bitmap bc = aJImageCache.LoadImage(holder.m_image.getTag().toString());
                    holder.m_image.getImageView().setImageBitmap(bc);
                } else {
                    //列表中出现没有图像时使用默认图像
                    holder.m_image.getImageView().setImageBitmap(defIconBitmap);
                }
				// Even and odd positions alternate backgrounds, with selector drawables on real
				// rows and plain ones on padding.
				if(position%2 == 0) {
			        convertView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_up_bg_selector"));
				}else {
			        convertView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_down_bg_selector"));
				}
				holder.m_gameNameTextView.setText(item.get(position).get("gameListItem_gameName").toString());				
				holder.m_companyTextView.setText(item.get(position).get("gameListitem_compnyName").toString());
				// Only the value "installed" shows the label; a reused row loses it otherwise.
				if(item.get(position).get("gameListitem_gameState").toString().equals("installed")){
					holder.m_gameStatetTextview.setText("已安装");
				}else{
					holder.m_gameStatetTextview.setText("");
				}
				holder.m_rightIcon.setImageBitmap(rightIcon);
				// Only game rows are registered for icon loading.
				m_imageHashSet.add(holder);
			}
			return convertView;
		}
	}
	
	/**
	 * Set by getListAttribute; when false, dispatchTouchEvent filters vertical drags.
	 */
	public void EnableScroll(boolean enable){
		m_isScrollEnabled = enable;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Example with scrolling off: a DOWN at y 100, then a MOVE to 115 gives 15, which is
		// consumed and reaches no view; a MOVE to 130 gives 30 and becomes CANCEL, so children
		// drop the gesture.
		int action = event.getAction();
		if (m_isScrollEnabled == false) { // list不可滚动
			if (action == MotionEvent.ACTION_DOWN) {
				m_startY = event.getY(); 
				m_lastY = m_startY;
			} else if (action == MotionEvent.ACTION_MOVE) {
				m_lastY = event.getY(); 
				float dist = m_lastY - m_startY;
				if (dist > MAX_DROP_DIST || dist < -MAX_DROP_DIST) {
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
				else{
					return true;
				}
			} else if (action == MotionEvent.ACTION_UP) {
				// Uses the y of the last MOVE rather than the UP's own position, so a tap with no
				// drag passes through as a click.
				float dist = m_lastY - m_startY;
				if (dist > MAX_DROP_DIST || dist < -MAX_DROP_DIST) {
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
		}
		// Events outside the filter, and all events while scrolling is on, are passed on as usual.
		return super.dispatchTouchEvent(event);
	}
	
	private void showGameDetail(AJGameModel aJGameModel)
	{
	    Bundle bundle = new Bundle();
	    // AJGameInfo receives the game id and the install state computed when the row was built.
	    bundle.putLong("gameId", aJGameModel.getGameId());
	    bundle.putString("installState", aJGameModel.getInstallState());
	    PushActivity(AJGameInfo.class, bundle);
	}
	
	/**
	 * Of these values, only FAILED_GAME is assigned in this class.
	 */
	private enum FailedState{
		FAILED_GAME,
		FAILED_RANK,
        FAILED_FRIENDRANK,
		FAILED_NONE;
	}
	
	private void getListAttribute(LayoutInflater mInflater, List<Map<String, Object>> _item){
		// Runs once per process: an invisible row is inflated, left in the layout and measured; a
		// raw spec of 1 has mode bits of zero, MeasureSpec.UNSPECIFIED, so the row reports its
		// natural height.
		if(listItemHeight == -1){
			View tempView = mInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_game_listitem"), null);
			tempView.setVisibility(View.INVISIBLE);
			m_relativeLayout.addView(tempView);
			tempView.measure(1, 1);
			listItemHeight = tempView.getMeasuredHeight();
		}
		if(listHeight == -1){
			// Taken from the list's height at the first adapter and kept for all later ones.
			listHeight = m_gameList.getHeight();
		}
		// Integer division. Example: a height of 800 with rows of 100 gives 8; with 5 games, 8>=5,
		// so scrolling is turned off and the count becomes 10; with 12 games, scrolling stays on
		// and getCount returns 12.
		minCountShowItemInList = listHeight/listItemHeight;
		if(minCountShowItemInList >= (_item.size())){
			EnableScroll(false);
			minCountShowItemInList += 2;
		}else{
			EnableScroll(true);
		}
	}
}
