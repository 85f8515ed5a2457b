/*
 * Hosts a full-screen list whose rows are cell views built by reflection from the cell class that
 * each AJResource names. A subclass adds resources, calls SetTemplateCells so the screen height
 * can be divided into a row count, and then calls Reload. Reload decides how many rows to show,
 * including blank padding rows, and whether scrolling is allowed. The adapter creates the rows,
 * keeps every cell it creates for image loading, and maps each position to its current cell.
 * Images load on first display and again half a second after scrolling stops; a new touch scroll
 * cancels the pending load, and onStop cancels loads in every tracked cell.
 */
package com.welvaRen.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.welvaRen.tools.AJMethodUtils;
import com.welvaRen.tools.AJTools;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class AJListActivity extends AJActivity 
{
	
	/**
	 * Seconds to wait after scrolling goes idle before images are loaded.
	 */
	protected static final float DOWNLOAD_IMAGE_DELAY = 0.5F;
	protected static final int LIST_VIEW_ID = 133313571;
	
	protected Vector<AJResource> m_resouces  = null;
	private  AJAdapter m_adapter             = null;
	protected AJListView m_listView          = null;
	/**
	 * Every cell the adapter has created since the last reset, used to start or cancel image loads
	 * for all of them.
	 */
	protected Vector<AJListCellView> m_listCellViews = null;
	/**
	 * While true, each row loads its images as soon as it is bound; the first touch scroll turns
	 * this off until the next Reload.
	 */
	protected boolean m_isFirstDisplay       = true;
	protected int m_downLoadImagesMethodID = -1;

    /**
     * Smallest number of rows the adapter reports, with empty cells padding the rest; stays -1
     * until SetTemplateCells succeeds.
     */
    protected int m_minNumCells            = -1;
	protected int m_numVisibleCells        = -1;
    /**
     * Blank rows wanted after the resources; 0 means padding only fills the screen.
     */
    protected int m_numExtraEmptyCells     = 0;

    protected int m_contentHeight          = 0;
    protected int m_cellHeight             = 0;
    protected int m_lastCellHeight         = 0;

    /**
     * Maps each cell class to its adapter view type, numbered from 0 in the order first seen.
     */
    protected HashMap<Class<?>, Integer> m_cellClassList = new HashMap<Class<?>, Integer>();
    protected HashMap<Integer, AJListCellView> m_viewPositionMap = new HashMap<Integer, AJListCellView>();

    /**
     * Counts nested EnableScroll(false) calls; scrolling comes back only when each has been
     * matched by an enable call.
     */
    protected int m_disableScrollCount     = 0;

	@Override
	public void onCreate(Bundle bundle) 
	{
		super.onCreate(bundle);
        
		m_listCellViews    = new Vector<AJListCellView>();
		m_resouces         = new Vector<AJResource>();
		m_listView         = new AJListView(this);
		m_adapter          = new AJAdapter();
		m_listView.setAdapter(m_adapter);
		m_listView.setOnItemClickListener(m_itemClick);
		m_listView.setId(LIST_VIEW_ID);
        m_listView.setVerticalScrollBarEnabled(false);
		setContentView(m_listView);
		
		m_listView.setDivider(null);
		m_listView.setOnScrollListener(m_scrollListener);
		
		m_isFirstDisplay   = true;
		
		m_listView.setVerticalFadingEdgeEnabled(false);

        // Measuring with unspecified specs gives the bars' natural heights before any layout pass,
        // which the content height below needs.
        m_naviBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int bottomBarHeight = 0;
		if (m_bottomBar != null)
        {
            m_bottomBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            bottomBarHeight = m_bottomBar.getMeasuredHeight();
        }

        // Scrolling stays off until Reload decides it from the row count.
        m_listView.EnableScroll(false);

        // The visible list height is the screen height less the navigation bar and the bottom bar.
        m_contentHeight    = AJTools.GetScreenHeight(this) - m_naviBar.getMeasuredHeight() - bottomBarHeight;
	}

    @Override
    public void onStop()
    {
        super.onStop();

        CancelDownLoadImages();
    }

    protected void SetTemplateCells(Class<? extends AJListCellView> template)
    {
        // The first public constructor is invoked with this activity as its only argument.
        Constructor<?>[] cons = template.getConstructors();
        if (cons.length > 0)
        {
            try
            {
                AJListCellView templateView = (AJListCellView)cons[0].newInstance(this);
                int cellHeight              = templateView.GetContentViewHeight();
                if(cellHeight > 0)
                {
                    m_cellHeight       = cellHeight;
                    // For example, a content height of 700 and a cell height of 64 give 10 full
                    // rows and a 60-pixel remainder.
                    m_numVisibleCells = m_contentHeight / m_cellHeight;
                    m_minNumCells     = m_numVisibleCells;
                    m_lastCellHeight   = m_contentHeight % m_cellHeight;
                }
            }
            catch (Exception e)
            {
                // When the template fails, the counts stay at -1, so no padding rows are added.
                e.printStackTrace();
            }
        }
    }

    public void Reload()
    {
        Reload(true);
    }

	public void Reload(boolean reset)
	{
		m_isFirstDisplay  = true;
        if(m_numExtraEmptyCells != 0)
        {
            // For example, 3 resources and 2 extra cells need 5 rows; with 10 visible rows the
            // minimum rises to 10 and scrolling stays off.
            m_minNumCells = m_numExtraEmptyCells + m_resouces.size();
            if(m_minNumCells < m_numVisibleCells)
            {
                m_minNumCells = m_numVisibleCells;
            }

            m_listView.EnableScroll(m_minNumCells > m_numVisibleCells);
        }
        else
        {
            m_minNumCells = m_numVisibleCells;
            // Without extra cells, scrolling turns on once the resources fill the screen; for
            // example 10 resources with 10 visible rows enable it.
            m_listView.EnableScroll(m_resouces.size() >= m_minNumCells);
        }

		// reset renumbers the view types and sets the adapter again, which is needed when the cell
		// classes change; every row is then built anew, so the tracked cells start empty. Otherwise
		// only the data is refreshed and the shown rows, already tracked, are reused.
		if(reset)
		{
			m_listCellViews.clear();
			GenerateResourceType();
			m_listView.setAdapter(m_adapter);
		}
		else
		{
			m_adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Rebuilds the class-to-type map by scanning every resource, comparing classes by identity;
	 * each class not yet seen gets the next number, so classes A, B, A give A as 0 and B as 1.
	 */
	public void  GenerateResourceType()
	{
		m_cellClassList.clear();
		for(int i = 0 ; i < m_resouces.size() ; ++i)
		{
			Class<?> cls = m_resouces.get(i).GetCellClass();
			boolean hasFound = false;
			Set<Class<?>> clsSet = m_cellClassList.keySet();
			for (Iterator<Class<?>> it =  clsSet.iterator(); it.hasNext();) 
			{
				Class<?> cls_ = it.next();
				if (cls_ == cls) 
				{
					hasFound = true;
					break;
				}
			}
			if (!hasFound) 
			{
				int index = m_cellClassList.size();
				m_cellClassList.put(cls, index);
			}
		}
	}
	
	public void AddResouce(AJResource res)
	{
		m_resouces.add(res);
	}

    public void ClearResources()
    {
        m_resouces.clear();
    }
	
	/**
	 * Clicks on padding rows past the last resource are ignored.
	 */
	AdapterView.OnItemClickListener m_itemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) 
		{
			if(position < m_resouces.size())
			{
				OnCellClick(m_resouces.get(position), position) ;
			}
		}
	};

	protected void OnCellClick(AJResource resource, int position)
	{
		
	}
	
	AbsListView.OnScrollListener m_scrollListener = new AbsListView.OnScrollListener() 
	{
		@Override
		public void onScrollStateChanged(AbsListView arg0, int scrollState) 
		{
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
			{
				// The id of the delayed call is kept so that a touch scroll can cancel it; the
				// call finds the method by name, so DownLoadImages must keep that name.
				m_downLoadImagesMethodID = AJMethodUtils.sPerformSelector(AJListActivity.this, "DownLoadImages", DOWNLOAD_IMAGE_DELAY);
			}
			else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
			{
				m_isFirstDisplay = false;
				if (m_downLoadImagesMethodID != -1) 
				{
					AJMethodUtils.sCancelPerformSelector(m_downLoadImagesMethodID);
					m_downLoadImagesMethodID = -1;
				}
			}
		}

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) 
		{
			
		}
	};
	
	protected void DownLoadImages() 
	{
		int numCells = m_listCellViews.size();
		for (int i = 0; i < numCells; ++i)
		{
			AJListCellView cell = m_listCellViews.get(i);
			cell.DownLoadImages();
		}
		// Clearing the id stops a later touch scroll from cancelling a call that has already run.
		m_downLoadImagesMethodID = -1;
	}
	
	protected void CancelDownLoadImages() 
	{
		int numCells = m_listCellViews.size();
		for (int i = 0; i < numCells; ++i)
		{
			AJListCellView cell = m_listCellViews.get(i);
			cell.CancelDownLoadImages();
		}
	}
	

	public AJListCellView GetCellByPosition(int position)
    {
        return m_viewPositionMap.get(position);
    }

    /**
     * Calls nest: two disable calls need two enable calls before the list scrolls again, and
     * surplus enable calls hold the count at 0.
     */
    public void EnableScroll(boolean enable)
    {
        if (enable)
        {
            m_disableScrollCount--;
            if (m_disableScrollCount <= 0)
            {
                m_listView.EnableScroll(true);
                m_disableScrollCount = 0;
            }
        }
        else
        {
            m_disableScrollCount++;
            if (m_disableScrollCount > 0)
            {
                m_listView.EnableScroll(false);
            }
        }
    }
	
	public class AJAdapter extends BaseAdapter
	{
        

		@Override
		public int getCount() 
		{
            int numCells = m_resouces.size();
            // Pads the count up to m_minNumCells; when that is -1, the resource count is used as
            // it is.
            if(numCells < m_minNumCells)
            {
                numCells = m_minNumCells;
            }
			return numCells;
		}

		@Override
		public boolean isEnabled(int position) 
		{
			// Padding rows can be neither clicked nor selected.
			boolean isEnable = false;
			if(position < m_resouces.size()) 
			{
				AJResource resouce = m_resouces.get(position);
				isEnable = resouce.m_isEnable;
			}
			return isEnable;
		}
		

		@Override
		public int getItemViewType(int position) 
		{
			int viewType = 0;
			if(position < m_resouces.size())
			{
				AJResource resouce = m_resouces.get(position);
				Integer index = m_cellClassList.get(resouce.GetCellClass());
				viewType = index;
			}
            else
            {
                // Padding rows use the type after all cell classes. getViewTypeCount always counts
                // that type, so it stays the same when padding comes or goes without setAdapter.
                viewType = m_cellClassList.size();
            }
			return viewType;
		}

		@Override
		public int getViewTypeCount() 
		{
			int numType = m_cellClassList.size();
            // The extra type is for padding rows.
            numType++;
            if (numType < 1)
			{
				numType = 1;
			}
			return numType;
		}

		@Override
		public Object getItem(int position) 
		{
			Object resource = null;
			if(position < m_resouces.size())
			{
				resource =  m_resouces.get(position);
			}
			return resource;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(position < m_resouces.size())
			{
				AJResource resouce = m_resouces.get(position);
				// A recycled view of a different class is replaced by a new cell, which is also
				// tracked for image loads.
				if (convertView == null || resouce.GetCellClass() != convertView.getClass())
				{
						try
						{
							Constructor[] cons = resouce.GetCellClass().getConstructors();
							if (cons.length > 0)
							{
								convertView = (AJListCellView)cons[0].newInstance(AJListActivity.this);
								m_listCellViews.add((AJListCellView)convertView);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

				}
				((AJListCellView)convertView).SetResource(resouce);

                // After the first scroll, images wait for the idle delay instead of loading here.
                if(m_isFirstDisplay)
                {
                    ((AJListCellView)convertView).DownLoadImages();
                }
			}
            else
            {
                if(convertView == null)
                {
                    // A recycled padding row is reused as it is, because padding rows have a view
                    // type of their own.
                    convertView = new AJEmptyListCellView(AJListActivity.this, m_cellHeight);
                }
            }

            // Overwrites the entry for this position, so GetCellByPosition returns the cell bound
            // there most recently.
            m_viewPositionMap.put(position, (AJListCellView)convertView);

			// Parity picks the alternating row background.
			boolean isOdd = (position % 2) == 1;
			((AJListCellView)convertView).SetIsOdd(isOdd);
			return convertView;
		}
	}

    public static class AJEmptyListCellView extends AJListCellView
    {
        public AJEmptyListCellView(Context context, int height)
        {
            super(context);

            View dummyView = new View(context);
            // The height is the template cell height, so padding rows match real rows.
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            addView(dummyView, lp);
            m_contentView = dummyView;
            m_canSelect = false;
        }
    }

	protected void AddSectionBar(View sectionBar)
	{
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		m_contentView.addView(sectionBar, lp);
		
		lp = (RelativeLayout.LayoutParams) m_listView.getLayoutParams();
		// Places the list below the bar; the bar needs an id, because the BELOW rule refers to it.
		lp.addRule(RelativeLayout.BELOW, sectionBar.getId());
		m_contentView.requestLayout();
	}
	
	@Override
	public void OnTitlePressed() 
	{
		// Tapping the title scrolls smoothly back to the first row.
		m_listView.smoothScrollToPosition(0);
	}
}
