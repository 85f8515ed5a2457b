/*
 * Inflates the aj_app_index_item layout and fills its container with one dot image per page,
 * resolving the layout, id and drawable ids by name through AJTools.reflectResouce. The
 * constructor does all the work, so the dots stay fixed for the page count and index it was given.
 * Callers add the inflated layout returned by getView, not this View itself.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

/**
 * 应用列表的页码指示：每页一个点，当前页为选中的点
 * 
 * 布局文件是 aj_app_index_item
 */
public class AJAppIndexItem extends View{
    private Context       context;
    private View          view; //Item的Layout
    private LinearLayout  ajIndexLayout; //放置页码点的布局
    private int pageCount; //总页数
    private int currentIndex; //当前页
    
    public AJAppIndexItem(Context _context, int _pageCount, int _currentIndex)
    {
        super(_context);
        context = _context;
        pageCount = _pageCount;
        currentIndex = _currentIndex;
        findViewById();
        setResource();
    }
    
    private void findViewById()
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with no parent, so the caller decides where the layout is attached.
        view = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
                "layout", 
                "aj_app_index_item"), null);
        
        ajIndexLayout = (LinearLayout)view.findViewById(
                AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
                        "id", 
                        "aj_appIndex_Layout"));
    }
    
    private void setResource()
    {
        int selected = AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_point_selected");
        int unselected = AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_point_unselected");
        // With pageCount 3 and currentIndex 1 the dots are unselected, selected, unselected. An
        // index outside 0 to pageCount-1 leaves every dot unselected, and a pageCount of zero adds
        // no dot.
        for(int i = 0; i < pageCount; i++)
        {
            ImageView point = new ImageView(context);
            point.setImageResource(i == currentIndex ? selected : unselected);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the gap between dots is 5 px on each side and does not
            // scale with screen density.
            lp.setMargins(5, 0, 5, 0);
            ajIndexLayout.addView(point, lp);
        }
    }
    
    public View getView()
    {
        return this.view;
    }
}
