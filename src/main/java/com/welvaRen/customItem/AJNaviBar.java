/*
 * Builds a top navigation bar. This RelativeLayout holds an inner bar, aj_topNavBar_layout,
 * inflated from aj_topnavibar and stretched to full width. There are two constructors, one for an
 * AJActivity and one for a plain Activity. SetTitle builds its text from the AJActivity, and
 * SetActivityTitle builds its text from the plain Activity. m_leftView and m_titleView remember
 * the current views, so each replacement removes the previous one first.
 */
package com.welvaRen.customItem;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

/**
 * 通用上方navigationbar UI元素
 * 
 * 用法：
 *       如果需要左侧按钮，请使用任意View 作为参数传递给 SetLeftView
 * 
 */
public class AJNaviBar extends RelativeLayout{
    private RelativeLayout m_naviBar_RelativeLayout;
    private View m_titleView = null;
    private View m_leftView = null;
    
    /**
     * Set only by the AJActivity constructor. SetTitle builds its text view from it and calls its
     * OnTitlePressed.
     */
    private AJActivity m_owningActivity;
    /**
     * Set only by the Activity constructor; SetActivityTitle builds its text view from it.
     */
    private Activity m_activity;
    
    public AJNaviBar(Activity _context) {
		super(_context);
		m_activity = _context;
		setActivityView();
	}
    
    public AJNaviBar(AJActivity _context) {
    	super(_context);
        m_owningActivity = _context;
        setView();
    }
    
    /**
     * The two setup methods differ only in which context inflates the layout. The inner bar is
     * added to this view with FILL_PARENT width and WRAP_CONTENT height.
     */
    private void setView(){
        LayoutInflater layoutInflater = LayoutInflater.from(m_owningActivity);
        View layview = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
                "layout", 
                "aj_topnavibar"), null);
        m_naviBar_RelativeLayout = (RelativeLayout) layview.findViewById(
                AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
                                        "id", 
                                        "aj_topNavBar_layout"));
        LayoutParams lp = new LayoutParams(
                LayoutParams.FILL_PARENT, 
        		LayoutParams.WRAP_CONTENT);
        this.addView(m_naviBar_RelativeLayout,lp);
    }
    
    private void setActivityView(){
        LayoutInflater layoutInflater = LayoutInflater.from(m_activity);
        View layview = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
                "layout", 
                "aj_topnavibar"), null);
        m_naviBar_RelativeLayout = (RelativeLayout) layview.findViewById(
                AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
                                        "id", 
                                        "aj_topNavBar_layout"));
        LayoutParams lp = new LayoutParams(
                LayoutParams.FILL_PARENT, 
        		LayoutParams.WRAP_CONTENT);
        this.addView(m_naviBar_RelativeLayout,lp);
    }
    
    
    public void setNaviBarBg(int resId){
    	m_naviBar_RelativeLayout.setBackgroundResource(resId);
    }
    
    /**
	 * accept view as left view 
	 * **/
	public void	SetLeftView(View leftView){
		// The view is added to this outer layout, not the inner bar, with default layout params.
		// Any earlier left view is removed first, so at most one stays attached through this
		// method.
		if(m_leftView!=null)
		{
			this.removeView(m_leftView);
		}
		this.addView(leftView);
		m_leftView = leftView;
		
	}
	
	/**to set TitleView **/
	public void SetTitleView(View titleView){
		// Follows the same replace-then-add rule as SetLeftView, and the view goes into the outer
		// layout.
		if(m_titleView!=null)
			this.removeView(m_titleView);
		this.addView(titleView);
		m_titleView = titleView;
	}
	
	
	/**
	 * position 0 aligns left, 1 centers horizontally, 2 aligns right, and any other value adds no
	 * horizontal rule. The view is always vertically centered, with margin on all four sides. It
	 * is added to the inner bar and not stored in m_titleView, so later title calls do not remove
	 * it.
	 */
	public void SetTitleView(View titleView,byte position,int margin){
		LayoutParams lp = new LayoutParams(
                                LayoutParams.WRAP_CONTENT, 
                                LayoutParams.WRAP_CONTENT);
		 lp.addRule(RelativeLayout.CENTER_VERTICAL);
	     lp.setMargins(margin, margin, margin, margin);
		switch(position){
		case 0:
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			break;
			
		case 1:
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			break;
			
		case 2:
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		default:
			break;
		}
		m_naviBar_RelativeLayout.addView(titleView,lp);
	}
	
	/**to set TitleMsg **/
	public void SetTitle(String title){
		// The old title is removed from whichever parent holds it. It may sit in the outer layout,
		// from SetTitleView(View), or in the inner bar, from an earlier title call.
		if(m_titleView!=null)
		{
			ViewGroup parent = (ViewGroup) m_titleView.getParent();
			if(parent != null)
				parent.removeView(m_titleView);
		}
		
		// Text size 20 is in scaled pixels, the TextView default unit. The title is centered in
		// the inner bar.
		TextView textView = new TextView(m_owningActivity);
		textView.setShadowLayer(0.5f, 0f, -1f,Color.parseColor("#214101"));
		textView.setTextSize(20);
		textView.setTextColor(Color.parseColor("#E0EFCB"));
		textView.setText(title);
		LayoutParams lp = new LayoutParams(
                                LayoutParams.WRAP_CONTENT, 
                                LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		textView.setLayoutParams(lp);
		m_titleView = textView;
		m_naviBar_RelativeLayout.addView(textView,lp);
		
		// The click listener goes on the whole bar, not just the text, and each call replaces the
		// previous listener.
		this.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				m_owningActivity.OnTitlePressed();
			}
		});
	}
	
	/**
	 * Works like SetTitle, but builds the text from m_activity and sets no click listener.
	 */
	public void SetActivityTitle(String title){
		if(m_titleView!=null)
		{
			ViewGroup parent = (ViewGroup) m_titleView.getParent();
			if(parent != null)
				parent.removeView(m_titleView);
		}
		
		TextView textView = new TextView(m_activity);
		textView.setShadowLayer(0.5f, 0f, -1f,Color.parseColor("#214101"));
		textView.setTextSize(20);
		textView.setTextColor(Color.parseColor("#E0EFCB"));
		textView.setText(title);
		LayoutParams lp = new LayoutParams(
                                LayoutParams.WRAP_CONTENT, 
                                LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		textView.setLayoutParams(lp);
		m_titleView = textView;
		m_naviBar_RelativeLayout.addView(textView,lp);
	}

}
