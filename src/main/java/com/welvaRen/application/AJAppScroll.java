/*
 * Horizontal pager that lays its children side by side, one container width apart, and moves
 * between them by scrollX. Touch handling has two stages. onInterceptTouchEvent watches events
 * headed for the children and claims the gesture once horizontal movement exceeds the touch slop.
 * onTouchEvent then drags the content and, on release, picks a page by fling velocity or by
 * nearest position. snapToPage animates through the Scroller, which computeScroll advances each
 * frame, while m_currentPage changes at once and is reported to the listener.
 */
package com.welvaRen.application;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 应用列表的横向分页容器：每个子View（GridView）占一整页，左右拖动或快速滑动后停在整页上，
 * 并通过AJPageChangeInterface通知当前页码
 */
public class AJAppScroll extends ViewGroup {

	private static final int SNAP_VELOCITY = 600;	// 翻页的最小滑动速度（像素/秒）

	/**
	 * REST lets events pass through to the children; SCROLLING means this view owns the gesture.
	 */
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Scroller m_scroller;
	private VelocityTracker m_velocityTracker;
	private int m_touchSlop;
	private int m_touchState = TOUCH_STATE_REST;
	private float m_lastMotionX;
	private int m_currentPage = 0;
	private AJPageChangeInterface m_pageChange = null;

	public AJAppScroll(Context context) {
		super(context);
		Init(context);
	}

	public AJAppScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	private void Init(Context context) {
		m_scroller = new Scroller(context);
		m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	// 设置页码变化的接收者
	public void setIndexUI(AJPageChangeInterface pageChange) {
		m_pageChange = pageChange;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 每页与容器同样大小
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child is forced to exactly the container's measured size, whatever its own
			// layout params ask for.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Child i spans x from i*width, so with width 480 page 2 covers 960 to 1440. A
				// GONE child keeps its slot empty, so page indexes stay positional.
				child.layout(i * width, 0, (i + 1) * width, height);
			}
		}
		// 页数减少时回到最后一页
		if (m_currentPage > 0 && m_currentPage >= count) {
			m_currentPage = Math.max(count - 1, 0);
		}
		// Reapplied on every layout, so a size change keeps the current page aligned: going from
		// 480 to 800 wide moves page 1 from x 480 to x 800.
		scrollTo(m_currentPage * width, 0);
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// Stops any running animation so that computeScroll does not move the emptied container
		// away from 0.
		m_scroller.forceFinished(true);
		m_currentPage = 0;
		scrollTo(0, 0);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation ends, and that stops the redraw
		// loop.
		if (m_scroller.computeScrollOffset()) {
			scrollTo(m_scroller.getCurrX(), m_scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Once the gesture is claimed, moves are intercepted without further checks.
		if (action == MotionEvent.ACTION_MOVE && m_touchState != TOUCH_STATE_REST) {
			return true;
		}

		float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			m_lastMotionX = x;
			// A touch that lands mid-animation is claimed at once, so the user can catch a moving
			// page.
			m_touchState = m_scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向移动超过阈值才从GridView手中接管
			if (Math.abs(x - m_lastMotionX) > m_touchSlop) {
				m_touchState = TOUCH_STATE_SCROLLING;
				m_lastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			m_touchState = TOUCH_STATE_REST;
			break;
		}
		return m_touchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (m_velocityTracker == null) {
			m_velocityTracker = VelocityTracker.obtain();
		}
		m_velocityTracker.addMovement(event);

		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!m_scroller.isFinished()) {
				m_scroller.abortAnimation();
			}
			m_lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// deltaX is positive when the finger moves left, which scrolls toward later pages.
			int deltaX = (int) (m_lastMotionX - x);
			m_lastMotionX = x;
			// 不能拖出第一页和最后一页之外
			int maxX = Math.max(getChildCount() - 1, 0) * getWidth();
			// For example, three 480-wide pages give maxX 960, and a drag to 1000 stays at 960.
			int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
			// Units of 1000 give pixels per second, matching SNAP_VELOCITY; a positive value is a
			// rightward fling and goes back one page.
			m_velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) m_velocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && m_currentPage > 0) {
				snapToPage(m_currentPage - 1);
			} else if (velocityX < -SNAP_VELOCITY && m_currentPage < getChildCount() - 1) {
				snapToPage(m_currentPage + 1);
			} else {
				snapToDestination();
			}
			m_velocityTracker.recycle();
			m_velocityTracker = null;
			m_touchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			if (m_velocityTracker != null) {
				m_velocityTracker.recycle();
				m_velocityTracker = null;
			}
			m_touchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	// 停在离当前位置最近的一页
	private void snapToDestination() {
		int width = getWidth();
		// The width is 0 before the first layout, and integer division by it would throw.
		if (width == 0) {
			return;
		}
		// Adding half a width rounds to the nearest page: with width 480, scrollX 700 gives
		// (700+240)/480 = 1, and scrollX 730 gives 2.
		snapToPage((getScrollX() + width / 2) / width);
	}

	public void snapToPage(int page) {
		// With no children the upper bound is -1 and the lower clamp turns it into page 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int width = getWidth();
		int delta = page * width - getScrollX();
		// The duration is two milliseconds per pixel, so 240 px takes 480 ms; a zero delta gives a
		// zero-length scroll.
		m_scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();

		// The listener hears only real changes, and it hears them before the animation finishes.
		if (page != m_currentPage) {
			m_currentPage = page;
			if (m_pageChange != null) {
				m_pageChange.setIndexChange(m_currentPage);
			}
		}
	}
}
