/*
 * ListView whose scrolling can be turned off while taps still work. With scrolling off, a touch
 * that moves 20 pixels or less from where it began is kept as a tap. A larger move is turned into
 * a cancel, so no click fires. With scrolling on, the moves and the lift of a gesture that began
 * while scrolling was off are dropped.
 */
package com.welvaRen.ui.common;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

public class AJListView extends ListView
{
	private boolean m_isScrollEnabled = true;
	/**
	 * Vertical travel in pixels that still counts as a tap.
	 */
	private final static float MAX_DROP_DIST     = 20.0F;
    private float m_startY = 0;
    private float m_lastY = 0;
    private boolean m_isDown = false;
	
	public AJListView(Context context) 
	{
		super(context);
	}
	
	public void EnableScroll(boolean enable)
	{
        // Clearing m_isDown drops the rest of any gesture in progress once scrolling is on.
        m_isDown = false;
		m_isScrollEnabled = enable;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		int action = ev.getAction();
		if( !m_isScrollEnabled)
		{
			if (action == MotionEvent.ACTION_DOWN)
			{
                m_startY = ev.getY();
                m_lastY = m_startY;
            }
            if (action == MotionEvent.ACTION_MOVE)
			{
				m_lastY = ev.getY();
				
				float offsetY = m_lastY - m_startY;
				
				if(offsetY > MAX_DROP_DIST || offsetY < -MAX_DROP_DIST)
				{
					// Turning the move into a cancel ends the gesture for the list and its rows.
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				else
				{
                    // Small moves are consumed here, so the list never sees them and does not
                    // scroll.
                    return true;
				}
			}
            else if(action == MotionEvent.ACTION_UP)
            {
                float offsetY = m_lastY - m_startY;

                if(offsetY > MAX_DROP_DIST || offsetY < -MAX_DROP_DIST)
                {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
		}
        else
        {
            if(action == MotionEvent.ACTION_DOWN)
            {
                m_isDown = true;
            }
            else if(action == MotionEvent.ACTION_MOVE)
            {
                // A move with no recorded down belongs to a gesture that began while scrolling was
                // off.
                if(!m_isDown)
                {
                    return true;
                }
            }
            else if(action == MotionEvent.ACTION_UP)
            {
                if(!m_isDown)
                {
                    m_isDown = false;
                    return true;
                }
                m_isDown = false;
            }
        }
		return super.dispatchTouchEvent(ev);
	}
}
