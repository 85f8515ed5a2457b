/*
 * Shows the server's login tips one at a time after sign-in. onCreate builds the dialog hidden,
 * and RequestTips sends the request through AJTconndService. HandleGetTips filters the reply
 * against the local record of "no more" presses, then either reveals the dialog or closes it. Both
 * buttons advance through ShowNextTip. Every exit (no network, failed reply, no tips, last tip,
 * back key) goes through CloseTips, which runs once, withdraws any pending request and tells the
 * service to continue.
 */
package com.welvaRen.network;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.db.AJLoginTipInfo;
import com.welvaRen.db.AJLoginTipsSqlite;
import com.welvaRen.network.protocol.TIGamePlusTipsInfo;
import com.welvaRen.network.protocol.TIGamePlusUserReq;
import com.welvaRen.network.protocol.TIgamePlusGetTipsReq;
import com.welvaRen.network.protocol.TIgamePlusGetTipsRes;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;

import java.util.HashMap;
import java.util.Vector;

/**
 * 登录成功后的提示弹窗。向服务器取本游戏的登录提示(1104)，去掉已过期的和用户点过"不再提示"的，
 * 逐条显示。关闭时调用AJTconndService.ShowLoginTipsFinised，继续打开等待中的界面。
 */
public class AJLoginTipsActivity extends Activity {

	private TextView m_titleTextView;
	private TextView m_contentTextView;
	private Button m_okButton;
	private Button m_noSuggestionButton;

	/**
	 * The tips left after filtering, in server order; m_currentIndex indexes this list.
	 */
	private Vector<TIGamePlusTipsInfo> m_tips = new Vector<TIGamePlusTipsInfo>();
	private int m_currentIndex = 0;
	/**
	 * Guards against a second close and against replies that arrive after closing.
	 */
	private boolean m_hasFinished = false;
	/**
	 * -1 means no request is pending.
	 */
	private int m_requestID = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses a popup layout; the title, content area and buttons are looked up by resource
		// name.
		setContentView(AJTools.GetLayoutByName("aj_game_select"));

		m_titleTextView = (TextView) findViewById(AJTools.GetIDByName("aj_popupMenu_title"));
		RelativeLayout contentView = (RelativeLayout) findViewById(AJTools.GetIDByName("aj_popupMenu_contentView"));

		ScrollView scrollView = new ScrollView(this);
		m_contentTextView = new TextView(this);
		m_contentTextView.setTextColor(0xff303030);
		m_contentTextView.setTextSize(16.0f);
		m_contentTextView.setPadding(20, 10, 20, 10);
		scrollView.addView(m_contentTextView);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.addView(scrollView, lp);

		m_okButton = (Button) findViewById(AJTools.GetIDByName("aj_popupMenu_ok_button"));
		m_okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowNextTip();
			}
		});

		// 取消按钮在这里是"不再提示"
		m_noSuggestionButton = (Button) findViewById(AJTools.GetIDByName("aj_popupMenu_cancel_button"));
		m_noSuggestionButton.setBackgroundResource(AJTools.GetDrawableByName("aj_nosuggestion_button_selector"));
		m_noSuggestionButton.setText("不再提示");
		m_noSuggestionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The index is valid here, because the dialog becomes visible only with at least
				// one tip and closes after the last.
				SaveNoSuggestion(m_tips.get(m_currentIndex));
				ShowNextTip();
			}
		});

		// 提示取回之前不显示弹窗
		findViewById(android.R.id.content).setVisibility(View.INVISIBLE);

		RequestTips();
	}

	private void RequestTips() {
		// With no network, the login flow continues at once, without tips.
		if (!AJTools.IsNetworkAvailable()) {
			CloseTips();
			return;
		}
		TIgamePlusGetTipsReq stGetTipsReq = new TIgamePlusGetTipsReq();
		stGetTipsReq.stUserReq = new TIGamePlusUserReq();
		stGetTipsReq.stUserReq.szSvrIp = "";
		stGetTipsReq.stUserReq.szSessKey = "";
		stGetTipsReq.stUserReq.iKeytype = 0;
		stGetTipsReq.stUserReq.dwUin = AppleJuice.GetInstance().m_Uin;
		stGetTipsReq.dwGameId = AppleJuice.GetInstance().m_gameID;
		stGetTipsReq.szGameVersion = AJTools.getAppVersionName();

		byte[] buffer = stGetTipsReq.Pack();
		// The id is kept so CloseTips can withdraw the request if the user leaves first; the
		// callback clears it before handling.
		m_requestID = AJTconndService.GetInstance().SendCrsMsg(AJCmdIDs.IGAMEPLUS_GET_TIPS_REQ, buffer, new IRequestCallBack() {
			public void RequestFinished(HashMap<String, Object> retMap) {
				m_requestID = -1;
				HandleGetTips(retMap);
			}
		});
	}

	private void HandleGetTips(HashMap<String, Object> retMap) {
		// A reply that arrives after closing is ignored.
		if (m_hasFinished) {
			return;
		}
		TIgamePlusGetTipsRes stGetTipsRes = new TIgamePlusGetTipsRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetTipsRes);
		if (ret != 0) {
			// 取不到提示时直接继续后面的流程
			CloseTips();
			return;
		}

		long uin = AppleJuice.GetInstance().m_Uin;
		// 过期时间以秒计，0表示不过期
		long now = System.currentTimeMillis() / 1000L;

		// 清掉已过期的点击记录
		AJLoginTipInfo[] savedTips = AJLoginTipsSqlite.GetInstance().GetLoginTips(uin);
		if (savedTips != null) {
			for (int i = 0; i < savedTips.length; i++) {
				if (savedTips[i].m_expiredTime != 0 && savedTips[i].m_expiredTime < now) {
					AJLoginTipsSqlite.GetInstance().DeleteLoginTip(savedTips[i].m_tipID, uin);
				}
			}
		}

		// Bounded by both iTipsNum and the array length, so a count larger than the array stops at
		// the array's end.
		for (int i = 0; i < stGetTipsRes.iTipsNum && stGetTipsRes.astTipsArray != null && i < stGetTipsRes.astTipsArray.length; i++) {
			TIGamePlusTipsInfo tip = stGetTipsRes.astTipsArray[i];
			if (tip.dwExpiration != 0 && tip.dwExpiration < now) {
				continue;
			}
			// 用户选过"不再提示"的不再显示
			AJLoginTipInfo tipInfo = AJLoginTipsSqlite.GetInstance().GetLoginTip(tip.dwTipsId, uin);
			// One or more presses hide a tip until its record expires and is deleted above.
			if (tipInfo != null && tipInfo.m_pressedTimes > 0) {
				continue;
			}
			m_tips.add(tip);
		}

		if (m_tips.size() == 0) {
			CloseTips();
		} else {
			// The first tip is filled in before the dialog becomes visible.
			m_currentIndex = 0;
			ShowTip(m_tips.get(0));
			findViewById(android.R.id.content).setVisibility(View.VISIBLE);
		}
	}

	private void ShowTip(TIGamePlusTipsInfo tip) {
		// A null title is replaced by a default text.
		m_titleTextView.setText(tip.szTitle != null ? tip.szTitle : "提示");
		m_contentTextView.setText(tip.szContent);
	}

	private void ShowNextTip() {
		m_currentIndex++;
		if (m_currentIndex < m_tips.size()) {
			ShowTip(m_tips.get(m_currentIndex));
		} else {
			CloseTips();
		}
	}

	/**
	 * 记下用户对这条提示按了"不再提示"，有效期为提示的过期时间。
	 */
	private void SaveNoSuggestion(TIGamePlusTipsInfo tip) {
		long uin = AppleJuice.GetInstance().m_Uin;
		AJLoginTipInfo tipInfo = AJLoginTipsSqlite.GetInstance().GetLoginTip(tip.dwTipsId, uin);
		// A new record takes the tip's expiry and a count of 1; an existing record's count goes up
		// by one.
		if (tipInfo == null) {
			AJLoginTipsSqlite.GetInstance().SaveLoginTip(tip.dwTipsId, uin, tip.dwExpiration);
			AJLoginTipsSqlite.GetInstance().UpdateLoginTip(tip.dwTipsId, uin, 1);
		} else {
			AJLoginTipsSqlite.GetInstance().UpdateLoginTip(tip.dwTipsId, uin, tipInfo.m_pressedTimes + 1);
		}
	}

	/**
	 * 关闭提示并继续登录后的流程，只执行一次。
	 */
	private void CloseTips() {
		if (m_hasFinished) {
			return;
		}
		m_hasFinished = true;
		// Runs only when no reply has come yet, because the callback sets m_requestID to -1 first.
		if (m_requestID != -1) {
			AJTconndService.GetInstance().removeRequest(m_requestID);
			m_requestID = -1;
		}
		// The activity finishes before the service is told to open the waiting screen.
		finish();
		AJTconndService.GetInstance().ShowLoginTipsFinised();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the whole queue rather than moving to the next tip, and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CloseTips();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
