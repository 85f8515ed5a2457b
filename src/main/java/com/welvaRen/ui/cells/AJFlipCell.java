/*
 * List cell with a front view (m_positiveContentView) and a back view (m_negativeContentView) that
 * flips between them on click using a two-stage 3D rotation. Subclasses must assign both views and
 * m_contentView before a resource is bound or the cell is clicked, because SwapViews and Flip use
 * them directly. The chosen face is stored in the AJFlipResource, so OnResouceChanged restores it
 * when the cell is reused for that resource. While a flip runs, m_isFliping ignores further clicks
 * and the owning activity's scrolling stays off until the second stage ends.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;
import com.welvaRen.ui.common.Rotate3dAnimation;

public class AJFlipCell extends AJListCellView{
	
	protected View m_positiveContentView = null;
	protected View m_negativeContentView = null;
	protected boolean m_flip = false;
	/**
	 * True from a click until the second rotation finishes; it keeps m_flip and the running
	 * animations in step.
	 */
	protected boolean m_isFliping = false;
	private static final int FLIP_TIME = 300;
    private OnClickListener m_clickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(!m_isFliping)
			{
				// The new face is written to the resource before animating, so a later rebind
				// shows the face the user last chose.
				m_flip = !m_flip;
				m_isFliping = true;
				//保存翻转信息
				AJFlipResource res = (AJFlipResource)m_resource;
				res.m_hasFliped = m_flip;
				
				Flip(m_flip);
			}
		}
    };	
	
	public AJFlipCell(Context context) {
		super(context);
		this.setOnClickListener(m_clickListener);
		this.setDrawingCacheEnabled(false);
	}

	@Override
	public void OnResouceChanged(AJResource newRes)
	{
		AJFlipResource res = (AJFlipResource)newRes;
		m_flip = res.m_hasFliped;
		// Rebinding only sets visibility, with no animation.
		SwapViews();
	}
	
	private void SwapViews()
	{
		// INVISIBLE rather than GONE keeps the hidden face in the layout, so both faces keep their
		// size and position.
		if(m_flip)
		{
			m_positiveContentView.setVisibility(View.INVISIBLE);
			m_negativeContentView.setVisibility(View.VISIBLE);
		}
		else
		{
			m_positiveContentView.setVisibility(View.VISIBLE);
			m_negativeContentView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The first stage turns the visible face from 0 to 90 degrees until it is edge-on. When it
	 * ends, the faces are swapped and the new face turns from -90 back to 0.
	 */
	private void Flip(boolean flip)
	{
		m_owningActivity.EnableScroll(false);
		// Measuring with UNSPECIFIED gives the content's natural size for the pivot. For example,
		// 400 by 120 puts the pivot at (200, 60).
		m_contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),   
	            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	
        final int height = m_contentView.getMeasuredHeight();
        final int width = m_contentView.getMeasuredWidth();		
		
	    final Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, width / 2, height / 2, 0, false);
	    rotation.setDuration(FLIP_TIME);
	    rotation.setInterpolator(new AccelerateDecelerateInterpolator());
	    
	    // Flipping to the back means the front face is still showing, so the front is the one that
	    // turns away.
	    if(flip)
	    	m_positiveContentView.startAnimation(rotation);
	    else
	    	m_negativeContentView.startAnimation(rotation);
	    
    	m_negativeContentView.requestLayout();
    	
	    rotation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationRepeat(Animation animation) {}


			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				SwapViews();
				//得到真实内容的长宽值
		        final int height = m_contentView.getMeasuredHeight();
		        final int width = m_contentView.getMeasuredWidth();	
				
			    final Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0, width / 2, height / 2, 0, false);
			    rotation.setDuration(FLIP_TIME);
			    rotation.setInterpolator(new AccelerateDecelerateInterpolator());
			    // m_flip matches the flip argument here because clicks are ignored while
			    // m_isFliping is set.
			    if(m_flip)
			    	m_negativeContentView.startAnimation(rotation);
			    else
			    	m_positiveContentView.startAnimation(rotation);
			    
			    rotation.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						m_isFliping = false;
						m_owningActivity.EnableScroll(true);
					}
			    	
			    });
			}
	    	
	    });
	}
}
