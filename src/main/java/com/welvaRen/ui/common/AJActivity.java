/*
 * Base activity that gives every page the same frame: a navigation bar on top, an optional bottom
 * tab bar, a shared tiled background and shadow strips around the subclass's own view. On the
 * first resume with network it calls the ActivityFirstAppear and DoRequests hooks. Subclasses then
 * drive a request batch with BeginRequest, AddRequest and ResponseArrived or RequestFailed, and
 * the loading layer and AllResponseArrived follow from the counters. Pages register in
 * AJGlobalInfo.m_pushedActivities and AJGlobalInfo.currentActivity, which the back key and menu
 * use to leave the page stack. Flags such as m_hasTopShadow and m_hasBottomShadow must be set
 * before setContentView, which reads them.
 */
package com.welvaRen.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welvaRen.AppleJuice;
import com.welvaRen.customItem.AJBottomBar;
import com.welvaRen.customItem.AJLoadingView;
import com.welvaRen.customItem.AJNaviBar;
import com.welvaRen.downManager.AJGameDownManager;
import com.welvaRen.network.AJErrorNo;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJMethodUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.AJHomePage;

import java.util.Vector;

/**
 * Activity基类，主要负责相关界面的统一化：导航栏、底部栏、背景等
 */

public class AJActivity extends Activity {

	/**
	 * Fixed view ids for the two bars, so the content, shadows and loading layer can anchor to
	 * them with ABOVE and BELOW rules.
	 */
	private static final int AJ_NAVI_BAR_ID = 2130762385;
	protected static final int AJ_BOTTOM_BAR_ID = 2130762384;

	/**
	 * Static and shared by every instance: the first SetBackground builds the tiled bitmap, and
	 * each later activity wraps this same bitmap in its own drawable.
	 */
	public static Bitmap backgroundBt = null;

	/**
	 * Stays true until a resume with network has run ActivityFirstAppear and DoRequests once.
	 */
	private boolean m_firstAppear = true;

	// 用于Loading界面
	private LinearLayout m_loadingLayout = null;

	/**
	 * Root layout that holds the bars, the content, the shadows and the loading layer, in the
	 * order they are added.
	 */
	private RelativeLayout m_rootViewGroup = null;
	/**
	 * Container for the subclass view, placed between the two bars, and the view that carries the
	 * background.
	 */
	protected RelativeLayout m_contentView = null;

	private boolean m_hasError = false;// 在一次Request过程中，是否已经产生过Error
										// Toast
	private boolean m_isShowLoading = false;// 正在显示loading界面

	/**
	 * Batch counters: BeginRequest sets the total and clears the arrived count, and each
	 * ResponseArrived adds one.
	 */
	private int m_numTotalRequest = 0;
	private int m_numArrivedRequest = 0;
	/**
	 * Set from BeginRequest or BeginSendBlog until the batch completes or fails; a later resume
	 * shows the loading layer again while this is set.
	 */
	private boolean m_isRequesting = false;

	/**
	 * Holds only the error toast from RequestFailed, so onStop can cancel it.
	 */
	private Toast m_toast = null;

	protected AJBottomBar m_bottomBar = null;

	protected AJNaviBar m_naviBar = null;

	protected String m_title = null;

	protected boolean m_singlePage = false;// 是否是单一页面，单一页面不显示底部栏

	protected boolean m_hasBottomShadow = true;// 是否绘制阴影

	protected boolean m_hasTopShadow = true;

	/**
	 * Id returned by sPerformSelector for the scheduled ActivityWillAppear call; it is passed to
	 * sCancelPerformSelector when the user leaves. It stays -1 in activities that did not schedule
	 * the call.
	 */
	protected int m_callMethodID = -1;

	// 保存当前activity请求的Request id
	protected Vector<Integer> m_requestIDs = new Vector<Integer>();

	protected int m_NaviBarHeight = 0;

	// 设置窗口，获取扩展信息
	public void onCreate(Bundle savedInstanceState) {
		// singlePage is read here because setContentView, called later by subclasses, uses it to
		// decide on the bottom bar.
		super.onCreate(savedInstanceState);
		// 获取没有标题栏的窗口
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 获得扩展信息
		Intent intent = getIntent();
		// 设置单一页面
		m_singlePage = intent.getBooleanExtra("singlePage", false);

		// 获得SDCard信息
		AJGlobalInfo.hasSDCard = AJTools.hasSDCard();
	}

	public void onResume() {
		super.onResume();

		// Updated on every resume; the game manager menu entry starts its activity from whatever
		// is stored here.
		AJGlobalInfo.currentActivity = this;
		if (m_firstAppear) {
			// Added once, though a resume without network leaves m_firstAppear true.
			if (!AJGlobalInfo.m_pushedActivities.contains(this))
				AJGlobalInfo.m_pushedActivities.add(this);
			if (AJTools.IsNetworkAvailable()) {
				ActivityFirstAppear();
				DoRequests();
				m_firstAppear = false;
			} else {
				AJTools.makeText(this, "您的网络状况不稳定，请检查网络配置", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			// A later resume during a batch shows the loading layer again; ShowLoadingScreen does
			// nothing if it is already shown.
			if (m_isRequesting) {
				ShowLoadingScreen();
			}
		}

		// One-shot flag on the singleton. The first activity to resume with the flag set schedules
		// ActivityWillAppear with a 0.4F delay argument and keeps the id for cancelling. A resume
		// without network returns above, before this point.
		if (AppleJuice.GetInstance().m_firstLuanchView) {
			m_callMethodID = AJMethodUtils.sPerformSelector(AppleJuice.GetInstance(), "ActivityWillAppear", 0.4F);
			AppleJuice.GetInstance().m_firstLuanchView = false;
		}

	}

	public void onStop() {
		super.onStop();
		// Cancels a pending error toast so it does not stay on screen over the next activity.
		if (m_toast != null) {
			m_toast.cancel();
			m_toast = null;
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// 当切换activity的时候，应该清除当前activity所有的Request
		ClearAllRequests();

		AppleJuice.GetInstance().CheckApplicationActive();

		LogoutCallBack();
	}

	/**
	 * Builds the frame in this order: navigation bar, bottom bar, content between them, the real
	 * content view, background, then the shadows. The shadows are added last so they draw over the
	 * content. For example, with singlePage true there is no bottom bar or bottom shadow, and the
	 * content runs from below the navigation bar to the bottom edge.
	 */
	public void setContentView(View view) {
		m_rootViewGroup = new RelativeLayout(this);

		m_naviBar = new AJNaviBar(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		m_naviBar.setId(AJ_NAVI_BAR_ID);
		m_naviBar.setNaviBarBg(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_navbar_bg"));
		m_rootViewGroup.addView(m_naviBar, lp);
		// PushActivity打开的页面，左侧显示返回按钮
		if (getIntent().getStringExtra("leftTitle") != null)
			SetLeftTitle(getIntent().getStringExtra("leftTitle"));

		if (!m_singlePage) {
			// 非单一页面才显示底部栏
			int tabIndex = getIntent().getIntExtra("tabIndex", 0);
			// The tab index comes from the intent, and PushActivity forwards it, so pushed pages
			// keep the same tab selected.
			m_bottomBar = new AJBottomBar(this, tabIndex);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			m_bottomBar.setId(AJ_BOTTOM_BAR_ID);
			m_rootViewGroup.addView(m_bottomBar, lp1);
		}

		m_contentView = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		m_contentView.addView(view, layoutParams);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		if (!m_singlePage) {
			// 防止和bottom bar重叠
			lp2.addRule(RelativeLayout.ABOVE, AJ_BOTTOM_BAR_ID);
		}
		lp2.addRule(RelativeLayout.BELOW, AJ_NAVI_BAR_ID);
		m_rootViewGroup.addView(m_contentView, lp2);

		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		// Calls Activity's two-argument overload, which is not overridden here, so there is no
		// recursion into this method.
		setContentView(m_rootViewGroup, lp3);

		// 初始化背景
		SetBackground();

		if (!m_singlePage && m_hasBottomShadow) {
			ImageView bottomShadow = new ImageView(this);
			BitmapDrawable BottomBarbg = new BitmapDrawable(AJImageCache.GetInstance().LoadImage("aj_bottom_shadow"));
			bottomShadow.setBackgroundDrawable(BottomBarbg);
			RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			lp4.addRule(RelativeLayout.ABOVE, AJ_BOTTOM_BAR_ID);
			m_rootViewGroup.addView(bottomShadow, lp4);
		}

		if (m_hasTopShadow) {
			ImageView topShadow = new ImageView(this);

			BitmapDrawable topBarbg = new BitmapDrawable(AJImageCache.GetInstance().LoadImage("aj_top_shadow"));
			topShadow.setBackgroundDrawable(topBarbg);
			RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			lp4.addRule(RelativeLayout.BELOW, AJ_NAVI_BAR_ID);
			m_rootViewGroup.addView(topShadow, lp4);
		}

	}

	/**
	 * Layout resources are inflated and routed through the wrapping overload, so they get the same
	 * bars.
	 */
	public void setContentView(int resource) {
		View view = View.inflate(this, resource, null);
		setContentView(view);
	}

	// 左侧是back
	public void SetLeftTitle(String lt) {
		// Uses m_naviBar without a null check, so it can only run after setContentView has created
		// the bar.
		Button backBtn = new Button(this);
		backBtn.setBackgroundResource(AJTools.GetDrawableByName("aj_navi_back_selector"));
		backBtn.setTextColor(0xffffffff);

		backBtn.setTextSize(15);
		backBtn.setText(lt);
		RelativeLayout.LayoutParams backlp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		backlp.setMargins(5, 0, 0, 0);
		backlp.addRule(RelativeLayout.CENTER_VERTICAL);

		backBtn.setLayoutParams(backlp);

		backBtn.setPadding(30, 0, 20, 0);

		// button的点击响应方法
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Goes back as the back key does, so the page also leaves m_pushedActivities.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});

		m_naviBar.SetLeftView(backBtn);

	}

	// 设置导航栏标题
	public void SetTitle(String name) {
		// The title is stored even before the bar exists; PushActivity uses it as the back-button
		// label of the next page.
		m_title = name;

		if (m_naviBar != null) {
			m_naviBar.SetTitle(name);
		}
	}

	public void SetTitleView(View titleView) {
		if (m_naviBar != null) {
			m_naviBar.SetTitleView(titleView);
		}
	}

	public void SetTitleView(View titleView, byte leftMargin, int wh) {
		if (m_naviBar != null) {
			m_naviBar.SetTitleView(titleView, leftMargin, wh);
		}
	}

	// 菜单 menu
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Static flag, so it selects the menu resource for all activities.
		if (canShoeGameManager)
			inflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "menu", "aj_menu"), menu);
		else {
			inflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "menu", "aj_menu_without_manager"), menu);
		}
		SetMenuBackgroud();
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu ids are looked up by name through reflection on each selection and compared with
		// the chosen item's id.
		int item_id = item.getItemId();
		if (item_id == AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_menu_refresh"))
			DoRefresh();
		else if (item_id == AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_menu_manager")) {
			Intent intent = new Intent(AJGlobalInfo.currentActivity, AJGameDownManager.class);
			AJGlobalInfo.currentActivity.startActivity(intent);
		} else if (item_id == AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_menu_logout")) {
			// Logout and back both finish all activities, cancel the scheduled ActivityWillAppear
			// and notify ActivityWillDisappear; only logout also calls Logout first.
			AppleJuice.GetInstance().Logout(true);
			AJGlobalInfo.FinishAllActivities(false);
			AJMethodUtils.sCancelPerformSelector(m_callMethodID);
			AppleJuice.GetInstance().ActivityWillDisappear();

		} else if (item_id == AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_menu_back")) {
			AJGlobalInfo.FinishAllActivities(false);
			AJMethodUtils.sCancelPerformSelector(m_callMethodID);
			AppleJuice.GetInstance().ActivityWillDisappear();
		}

		return true;
	}

	/**
	 * Empty hook, called once before DoRequests on the first resume with network.
	 */
	public void ActivityFirstAppear() {

	}

	// 菜单中是否显示游戏管理
	private static boolean canShoeGameManager = true;

	public static void setCanShowGameManager(boolean _canShoeGameManager) {
		canShoeGameManager = _canShoeGameManager;
	}

	public void DoRefresh() {
		// Ignored while a batch is running, so a refresh cannot reset the counters of requests
		// still in flight.
		if (!m_isRequesting) {

			DoRequests();
		}
	}

	public void DoRequests() {

	}

	// 显示Loading页面
	public void ShowLoadingScreen() {
		// This guard stops loading views from stacking when the method is called repeatedly.
		if (m_isShowLoading) {
			return;
		}

		m_isShowLoading = true;
		// The layer is created lazily between the bars and added after the content, so it covers
		// the content.
		if (m_loadingLayout == null) {
			m_loadingLayout = new LinearLayout(this);

			m_loadingLayout.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);

			lp4.addRule(RelativeLayout.ABOVE, AJ_BOTTOM_BAR_ID);
			lp4.addRule(RelativeLayout.BELOW, AJ_NAVI_BAR_ID);
			m_rootViewGroup.addView(m_loadingLayout, lp4);
		}

		AJLoadingView loadingView = new AJLoadingView(this, "正在载入中...");
		m_loadingLayout.addView(loadingView.getView());
	}

	// 隐藏Loading页面
	public void HideLoadingScreen(boolean isAnimate) {
		if (!m_isShowLoading) {
			return;
		}

		// With animation, the flag is cleared and the layer removed only when the 500 ms fade
		// ends. Until then, calls to show the loading layer return early.
		if (isAnimate) {
			Animation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
			fadeAnimation.setDuration(500);
			m_loadingLayout.startAnimation(fadeAnimation);
			fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {

				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {
					m_isShowLoading = false;

					m_rootViewGroup.removeView(m_loadingLayout);
					m_loadingLayout = null;

				}
			});
		} else {
			m_isShowLoading = false;
			m_rootViewGroup.removeView(m_loadingLayout);
			m_loadingLayout = null;
		}
	}

	/**
	 * Earlier request ids are dropped before the counters are reset. Example: after
	 * BeginRequest(2), the first ResponseArrived leaves 1 < 2 and keeps loading. The second
	 * reaches 2 >= 2, which hides the layer and calls AllResponseArrived.
	 */
	public void BeginRequest(int numRequest) {
		ClearAllRequests();
		m_numTotalRequest = numRequest;
		m_numArrivedRequest = 0;
		m_isRequesting = true;
		m_hasError = false;
		ShowLoadingScreen();
	}

	// 发送blog时候的loading
	public void BeginSendBlog(int numRequest) {
		// Same batch start as BeginRequest, but with the sending text on the loading layer.
		ClearAllRequests();
		m_numTotalRequest = numRequest;
		m_numArrivedRequest = 0;
		m_isRequesting = true;
		m_hasError = false;
		ShowSendBlogLoadingScreen();
	}

	/**
	 * Shares the flag and the layer with ShowLoadingScreen, so HideLoadingScreen removes either
	 * one.
	 */
	public void ShowSendBlogLoadingScreen() {
		if (m_isShowLoading) {
			return;
		}

		m_isShowLoading = true;
		if (m_loadingLayout == null) {
			m_loadingLayout = new LinearLayout(this);

			m_loadingLayout.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);

			lp4.addRule(RelativeLayout.ABOVE, AJ_BOTTOM_BAR_ID);
			lp4.addRule(RelativeLayout.BELOW, AJ_NAVI_BAR_ID);
			m_rootViewGroup.addView(m_loadingLayout, lp4);
		}

		AJLoadingView loadingView = new AJLoadingView(this, "正在发送中...");
		m_loadingLayout.addView(loadingView.getView());
	}

	public void ResponseArrived() {
		ResponseArrived(true);
	}

	public void ResponseArrived(boolean isAnimate) {
		m_numArrivedRequest++;
		// Uses >= rather than ==, so arrivals after completion call AllResponseArrived again; the
		// hide is then a no-op because the flag is already cleared.
		if (m_numArrivedRequest >= m_numTotalRequest) {
			HideLoadingScreen(isAnimate);
			// The hook runs before m_isRequesting is cleared, so DoRefresh called inside it does
			// nothing.
			AllResponseArrived();
			m_isRequesting = false;
		}
	}

	public void AllResponseArrived() {

	}

	/**
	 * Counts a response without hiding anything or notifying. Example: with a total of 3, two
	 * AddResponseArrived calls followed by one ResponseArrived complete the batch.
	 */
	public void AddResponseArrived() {
		m_numArrivedRequest++;
	}

	/**
	 * Ends the batch whatever the counts are, without calling AllResponseArrived. m_hasError
	 * limits it to one toast per batch until the next BeginRequest or BeginSendBlog.
	 */
	public void RequestFailed(int errorno) {
		m_isRequesting = false;

		HideLoadingScreen(true);
		if (!m_hasError) {
			// 显示错误toast
			String errstr = AJErrorNo.sGetErrorDescription(errorno);

			m_toast = Toast.makeText(this, errstr, Toast.LENGTH_LONG);
			m_toast.show();
			m_hasError = true;
		}
	}

	// 背景区域
	private void SetBackground() {
		// The tile is repeated to the display width measured by the first activity that builds it;
		// later activities reuse that bitmap as it is.
		if (backgroundBt == null) {

			Bitmap bm = AJImageCache.GetInstance().LoadImage("aj_homepage_bg");

			Bitmap bitmap = AJTools.createRepeater(getWindowManager().getDefaultDisplay().getWidth(), bm);

			BitmapDrawable bd = new BitmapDrawable(bitmap);

			m_contentView.setBackgroundDrawable(bd);
			backgroundBt = bitmap;
		} else {
			BitmapDrawable bd = new BitmapDrawable(backgroundBt);
			m_contentView.setBackgroundDrawable(bd);
		}
	}

	public boolean IsResponseArrived() {
		// Also true before any batch has started, because both counters start at 0.
		return (m_numArrivedRequest >= m_numTotalRequest);
	}

	public void PushActivity(Class<? extends AJActivity> newActivity) {
		PushActivity(newActivity, null);
	}

	public void PushActivity(Class<? extends AJActivity> newActivity, Bundle ex) {
		Intent it = new Intent();
		it.setClass(this, newActivity);
		if (ex != null)
			it.putExtras(ex);// 扩展信息
		// tabIndex and leftTitle are put after the caller's extras, so they override any keys with
		// the same names in ex.
		it.putExtra("tabIndex", getIntent().getIntExtra("tabIndex", 0));
		it.putExtra("leftTitle", m_title != null ? m_title : "后退");

		startActivity(it);
	}

	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			boolean backHomepage = getIntent().getBooleanExtra("WithHomePage", false);
			// The page leaves the stack first, so the size check below sees only the pages that
			// remain.
			AJGlobalInfo.m_pushedActivities.remove(this);
			// With WithHomePage set, the home page is started with request=true and the leave
			// notification is skipped, even if the stack is now empty.
			if (backHomepage) {
				Intent it = new Intent();
				it.setClass(this, AJHomePage.class);
				it.putExtra("request", true);
				startActivity(it);
			} else if (AJGlobalInfo.m_pushedActivities.size() == 0) {
				// 最后一个页面返回时离开大厅
				AJMethodUtils.sCancelPerformSelector(m_callMethodID);
				AppleJuice.GetInstance().ActivityWillDisappear();
			}
			finish();

			// The back key is always consumed here, so the superclass never handles it.
			return true;
		}
		return super.onKeyDown(keyCode, e);
	}

	public void OnTitlePressed() {
	}

	/**
	 * Recorded ids are what ClearAllRequests later removes from the service.
	 */
	protected void AddRequest(int requestID) {
		m_requestIDs.add(requestID);
	}

	/**
	 * Called from BeginRequest, BeginSendBlog and onDestroy.
	 */
	protected void ClearAllRequests() {
		for (int i = 0; i < m_requestIDs.size(); i++) {
			Integer requestID = m_requestIDs.get(i);
			AJTconndService.GetInstance().removeRequest(requestID);
		}

		m_requestIDs.clear();
	}

	/**
	 * Installs an inflater factory that only handles the icon menu item class by name. It creates
	 * that view itself and sets its background in a posted Runnable, after the current inflation
	 * returns. Returning null for other names, or after an exception, lets the inflater create the
	 * view the default way.
	 */
	private void SetMenuBackgroud() {
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			public View onCreateView(String name, Context context, AttributeSet attrs) {

				if (name.equals("com.android.internal.view.menu.IconMenuItemView")) {
					LayoutInflater li = getLayoutInflater();
					try {

						final View view = li.createView(name, null, attrs);
						new Handler().post(new Runnable() {

							public void run() {
								view.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_menu_bg"));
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

	private void LogoutCallBack() {
		// The delegate is told about logout only when no auth state remains, a delegate is set,
		// and this activity is the one stored as AJGlobalInfo.m_lastActivity.
		if (AppleJuice.GetInstance().GetAuthState() == AppleJuice.AJAuthState.AJAuthStateNone && AppleJuice.GetInstance().GetDelegate() != null && this == AJGlobalInfo.m_lastActivity) {

			AppleJuice.GetInstance().GetDelegate().AppleJuiceLogout();
		}
	}
}
