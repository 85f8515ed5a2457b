/*
 * Horizontally scrolling row of text tabs, framed by left and right arrow images. AddTabButton
 * appends a tab tagged with its position. A tap on a tab, or a direct call, goes through
 * SetSelectIndex, which restyles every tab, notifies the delegate and schedules a deferred scroll
 * that centres the chosen tab. Every scroll change of the inner scroll view calls OnScrollChanged,
 * which fades each arrow out at its end of the range and back in elsewhere. The context must be an
 * Activity, because density is read through a cast.
 */
package com.welvaRen.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJMethodUtils;
import com.welvaRen.tools.AJTools;

import java.util.Vector;

public class AJScollTabBar extends RelativeLayout {

	private AJScrollView m_scrollView = null;

	/**
	 * Tabs in insertion order; a tab's position here equals the Integer tag set on it.
	 */
	private Vector<TextView> m_tabBtnList = new Vector<TextView>();

	private LinearLayout m_contentLayout = null;

	/**
	 * Background taken from an inflated layout button, reused as the highlight of whichever tab is
	 * selected.
	 */
	private Drawable m_btnBgDrawable = null;

	private ITabScrollCallBack m_delegate = null;

	/**
	 * Last index passed to SetSelectIndex; -1 before any selection.
	 */
	private int m_selectIndex = -1;

	private ImageView m_leftArrow = null;
	private ImageView m_rightArrow = null;

	/**
	 * Whether each arrow is currently shown, so a fade starts only when this state flips, not on
	 * every scroll step.
	 */
	private boolean m_showLeftArrow = true;
	private boolean m_showRightArrow = true;

	private AlphaAnimation m_leftFadeAnimation = null;
	private AlphaAnimation m_rightFadeAnimation = null;

	public AJScollTabBar(Context context) {
		super(context);

		float Density = AJTools.GetDensity((Activity) context);

		m_scrollView = new AJScrollView(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The 33dp side margins leave room for the arrows; ScrollToSelectButton adds the same 33dp
		// when centring a tab.
		lp.setMargins((int) (33 * Density), 0, (int) (33 * Density), 0);
		addView(m_scrollView, lp);

		m_contentLayout = new LinearLayout(context);
		m_contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		m_scrollView.addView(m_contentLayout, llp);

		m_scrollView.setHorizontalScrollBarEnabled(false);
		m_scrollView.setSmoothScrollingEnabled(true);

		// This button is never added to the view; it is inflated only so its background can be
		// reused for the selected tab.
		Button btn = (Button) View.inflate(
				getContext(),
				AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_rank_choice_button"),
				null);
		m_btnBgDrawable = btn.getBackground();
		setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_choice"));

		m_leftArrow = new ImageView(context);
		m_leftArrow.setBackgroundResource(AJTools.GetDrawableByName("aj_arrow_left_selector"));
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		lp1.setMargins((int) (10 * Density), 0, 0, 0);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(m_leftArrow, lp1);

		m_rightArrow = new ImageView(context);
		m_rightArrow.setBackgroundResource(AJTools.GetDrawableByName("aj_arrow_right_selector"));
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		lp2.setMargins(0, 0, (int) (10 * Density), 0);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(m_rightArrow, lp2);

		m_rightArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				float Density = AJTools.GetDensity((Activity) getContext());
				// Each arrow tap scrolls by 27dp, e.g. 54 pixels at density 2.
				m_scrollView.smoothScrollBy((int) (27 * Density), 0);
			}
		});
		m_leftArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				float Density = AJTools.GetDensity((Activity) getContext());
				m_scrollView.smoothScrollBy((int) (-27 * Density), 0);
			}
		});
	}

	public void SetDelegate(ITabScrollCallBack delegate) {
		m_delegate = delegate;
	}

	/**
	 * The selected tab gets white text, an upward green shadow and the highlight background; the
	 * others get green text, a downward white shadow and no background. The delegate is told on
	 * every call, including calls not caused by a tap.
	 */
	public void SetSelectIndex(int index) {
		m_selectIndex = index;
		for (int i = 0; i < m_tabBtnList.size(); ++i) {
			TextView btn = m_tabBtnList.get(i);
			btn.setTextColor(index == i ? Color.WHITE : Color.rgb(66, 81, 40));
			btn.setShadowLayer(0.5f, 0.0f, index == i ? -1.0f : 1.0f, index == i ? Color.rgb(66, 81, 40) : Color.WHITE);
			btn.setBackgroundDrawable(index == i ? m_btnBgDrawable : null);
		}

		if (m_delegate != null) {
			m_delegate.OnClickTabBar(index);
		}

		// The scroll is deferred through a by-name call with a 0.2f delay argument, so tab
		// positions are read later; this depends on ScrollToSelectButton keeping that exact name.
		AJMethodUtils.sPerformSelector(this, "ScrollToSelectButton", 0.2f);
	}

	/**
	 * Views and list entries are cleared together so tags stay in step with list positions; new
	 * tabs number again from 0.
	 */
	public void ClearAllButtons() {
		m_contentLayout.removeAllViews();
		m_tabBtnList.clear();
	}

	public void AddTabButton(String title) {
		float Density = AJTools.GetDensity((Activity) getContext());

		TextView btn = new TextView(getContext());
		btn.setText("   " + title + "   ");
		btn.setTextSize(18);
		btn.setShadowLayer(0.5f, 0.0f, 1.0f, Color.WHITE);
		btn.setTextColor(Color.rgb(66, 81, 40));
		btn.setGravity(Gravity.CENTER);
		// The tag is the index this tab will have in m_tabBtnList, read before the add below.
		btn.setTag(m_tabBtnList.size());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins((int) (5 * Density), (int) (5 * Density), (int) (5 * Density), (int) (5 * Density));
		lp.gravity = Gravity.CENTER_VERTICAL;
		m_contentLayout.addView(btn, lp);
		m_tabBtnList.add(btn);

		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AJScollTabBar.this.SetSelectIndex((Integer) v.getTag());
			}
		});
	}

	/**
	 * Forwards each scroll change to the bar so the arrows track the scroll position.
	 */
	private class AJScrollView extends HorizontalScrollView {
		public AJScrollView(Context context) {
			super(context);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);

			AJScollTabBar.this.OnScrollChanged();
		}
	}

	// Invoked by name through AJMethodUtils.sPerformSelector
	@SuppressWarnings("unused")
	private void ScrollToSelectButton() {
		// Brings the arrows in line with the current position even when no scroll follows, e.g.
		// when the target is already in view.
		OnScrollChanged();

		if (m_selectIndex < m_tabBtnList.size()) {
			TextView btn = m_tabBtnList.get(m_selectIndex);

			int left = btn.getLeft();
			int width = btn.getWidth();

			int thisWidth = getWidth();

			float Density = AJTools.GetDensity((Activity) getContext());

			// The scroll offset puts the tab's centre at the bar's centre, and 33dp makes up for
			// the scroll view's inset. Example: left 200, width 100, bar 400, density 2 gives 250
			// - 200 + 66 = 116. A negative result clamps to 0.
			int leftOffset = (width / 2 + left) - (thisWidth / 2) + (int) (33 * Density);
			if (leftOffset < 0) {
				leftOffset = 0;
			}

			m_scrollView.smoothScrollTo(leftOffset, 0);
		}
	}

	protected void OnScrollChanged() {
		int l = m_scrollView.getScrollX();
		if (l == 0) {
			if (m_showLeftArrow) {
				m_showLeftArrow = false;

				if (m_leftFadeAnimation != null) {
					m_leftFadeAnimation.cancel();
				}
				// Fades from opaque to transparent over 500 ms, and fill-after keeps the final
				// alpha. Any running fade is cancelled first so two never overlap.
				m_leftFadeAnimation = new AlphaAnimation(1, 0);
				m_leftFadeAnimation.setDuration(500);
				m_leftFadeAnimation.setFillAfter(true);
				m_leftArrow.startAnimation(m_leftFadeAnimation);
			}
		} else {
			if (!m_showLeftArrow) {
				m_showLeftArrow = true;

				if (m_leftFadeAnimation != null) {
					m_leftFadeAnimation.cancel();
				}
				m_leftFadeAnimation = new AlphaAnimation(0, 1);
				m_leftFadeAnimation.setDuration(500);
				m_leftFadeAnimation.setFillAfter(true);
				m_leftArrow.startAnimation(m_leftFadeAnimation);
			}
		}

		// The right end is reached when scrollX is at least the content width minus the viewport
		// width. With content narrower than the viewport that difference is negative, so the right
		// arrow hides on the first call.
		if (l >= m_contentLayout.getWidth() - m_scrollView.getWidth()) {
			if (m_showRightArrow) {
				m_showRightArrow = false;

				if (m_rightFadeAnimation != null) {
					m_rightFadeAnimation.cancel();
				}
				m_rightFadeAnimation = new AlphaAnimation(1, 0);
				m_rightFadeAnimation.setDuration(500);
				m_rightFadeAnimation.setFillAfter(true);
				m_rightArrow.startAnimation(m_rightFadeAnimation);
			}
		} else {
			if (!m_showRightArrow) {
				m_showRightArrow = true;

				if (m_rightFadeAnimation != null) {
					m_rightFadeAnimation.cancel();
				}
				m_rightFadeAnimation = new AlphaAnimation(0, 1);
				m_rightFadeAnimation.setDuration(500);
				m_rightFadeAnimation.setFillAfter(true);
				m_rightArrow.startAnimation(m_rightFadeAnimation);
			}
		}
	}

}
