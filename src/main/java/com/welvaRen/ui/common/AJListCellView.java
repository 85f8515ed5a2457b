/*
 * Base row view for the list activity, holding one resource, one content view and two alternating
 * backgrounds. The adapter calls SetResource, which passes the resource to OnResouceChanged so
 * subclasses can fill their views, and then calls SetIsOdd, which builds the backgrounds on first
 * use. Subclasses must set the content view in their constructor, because the template height is
 * measured right after construction. They override the image hooks to load or cancel images.
 */
package com.welvaRen.ui.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

public class AJListCellView extends RelativeLayout {
	protected Drawable m_evenBgDrawable = null;
	protected Drawable m_oddBgDrawable = null;
	protected boolean m_isOdd;
	protected View m_contentView;
	protected AJResource m_resource = null;
	protected AJListActivity m_owningActivity = null;
	/**
	 * When true, pressed-state selector backgrounds are used, and plain ones when false; set it
	 * before the first SetIsOdd, because the backgrounds are built only once.
	 */
	protected boolean m_canSelect = true;

	public AJListCellView(Context context) {
		super(context);
		// The cast requires the context to be an AJListActivity.
		m_owningActivity = (AJListActivity) context;
	}

	protected void CreateBackground() {
		if (m_canSelect) {

			// Drawable ids are looked up by name through the class named in
			// AJGlobalInfo.game_R_className.
			m_evenBgDrawable = getResources()
					.getDrawable(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable",  "aj_list_up_bg_selector"));

            m_oddBgDrawable = getResources()
                    .getDrawable(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable",  "aj_list_down_bg_selector"));
		} else {
			m_evenBgDrawable = getResources()
					.getDrawable(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable",  "aj_list_up_bg_normal"));

            m_oddBgDrawable = getResources()
                    .getDrawable(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable",  "aj_list_down_bg_normal"));
		}
	}

	public int GetContentViewHeight()
	{
        // Measures with no constraints to get the natural height, which the list activity uses as
        // its row height; m_contentView must already be set.
        m_contentView.requestLayout();
        m_contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),  MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return m_contentView.getMeasuredHeight();
	}

	public void SetIsOdd(boolean isOdd) {
		m_isOdd = isOdd;
		// The backgrounds are built only on the first call.
		if (m_evenBgDrawable == null) {
			CreateBackground();
		}
		setBackgroundDrawable(m_isOdd ? m_oddBgDrawable : m_evenBgDrawable);
	}

	protected void SetContentView(View contentView) {
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(contentView, lp);
		m_contentView = contentView;
	}

	protected void SetContentView(String viewName) {
		Context t = getContext();
		LayoutInflater layoutInflater = LayoutInflater.from(t);
		// Inflated without a parent, so the XML root's layout params are dropped and replaced by
		// those set in the other overload.
		View child = layoutInflater.inflate(
				AJTools.GetLayoutByName(viewName), null);
		SetContentView(child);
	}

	public void SetResource(AJResource newRes) {
		m_resource = newRes;
		OnResouceChanged(newRes);
	}

	/**
	 * Refreshes the views from the current resource without replacing it.
	 */
	public void UpdateCell() {
		OnResouceChanged(m_resource);
	}

	public void OnResouceChanged(AJResource newRes) {
	}

	public void DownLoadImages() {
	}

	public void CancelDownLoadImages() {
	}
}
