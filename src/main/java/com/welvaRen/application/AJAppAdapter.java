/*
 * Supplies list rows for one page of application entries, showing each entry's name and icon. The
 * constructor copies only the slice of the given list that falls on the requested page. getView
 * builds a new row or reuses one, then loads the icon from local storage or starts a download, at
 * most once per entry.
 */
package com.welvaRen.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJTools;

import java.util.ArrayList;

public class AJAppAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<AJApplicationData> list;
	private AJImageTools imageTools;
	private int pageCount; //当前页码
	private int countPerPage; //每页显示数量
	/**
	 * _pageCount is a zero-based page index. With _pageCount 2 and _countPerPage 8, the kept items
	 * are indices 16 through 23. A page past the end leaves the list empty, and a null list also
	 * gives an empty adapter.
	 */
	public AJAppAdapter(Context _context,int _pageCount, int _countPerPage,ArrayList<AJApplicationData> _list) {
		context = _context;
		this.pageCount = _pageCount;
		this.countPerPage = _countPerPage;
		imageTools = new AJImageTools();
		list = new ArrayList<AJApplicationData>();
		if(_list != null )
		{
			for(int i= 0;i<_list.size();i++)
			{
				if(i>=(_pageCount*_countPerPage)&&i<((_pageCount*_countPerPage) + _countPerPage))
				{
					list.add(_list.get(i));
				}
			}
		}
	}
	public int getCount() {
		return list.size();
	}
	public Object getItem(int position) {
		return list.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	
    /**
     * Holds a row's views so that a reused row skips the findViewById lookups. It is stored as the
     * row's tag and read back in the else branch.
     */
    class AJAppItem{
        ImageView mAppIcon;
        ImageView mAppUpdateIcon;
        TextView mAppName;
    }
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	AJAppItem item = null;
    	AJApplicationData data = list.get(position);
        // The layout and view ids are found by name through AJTools.reflectResouce, using the
        // resource class named in AJGlobalInfo.game_R_className. A new row therefore needs
        // resources named exactly as written here.
        if (convertView == null) {       
            LayoutInflater inflater = LayoutInflater.from(this.context);
            /*导入布局并赋值给Convertview*/
            convertView = inflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_app_item"), null);
            item = new AJAppItem();
       /*利用findViewById()取得各个组件的实例*/
            item.mAppIcon = (ImageView) convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_appIcon"));
            item.mAppUpdateIcon = (ImageView) convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_appIcon_updataIcon"));
            item.mAppName = (TextView) convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_appText"));
            //加入标签
            convertView.setTag(item);
            convertView.measure(1, 1);
		} else {
            item = (AJAppItem) convertView.getTag();
        }
        item.mAppName.setText(data.m_appName);
        
        /*加载本地图标，没有则下载*/
        Bitmap bitmap = AJImageTools.getLocalBitmapImage(data.m_iconUrl,data.gameId,(byte) 1);
        if(bitmap != null)
        item.mAppIcon.setImageBitmap(bitmap);
        else
        {
        	// A reused row still shows its last item's icon, so the default shows until this
        	// item's own arrives.
        	item.mAppIcon.setImageResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_gameicon"));
        	// canDown lives on the shared data object, so clearing it after the first request
        	// stops later getView calls for the same entry from starting another download. This
        	// holds even after the row scrolls away and back.
        	if(data.canDown)
        	{
        		// The download target is the ImageView held by this row at call time, and the game
        		// id is narrowed to int for the download call.
        		imageTools.download(item.mAppIcon,data.m_iconUrl,(int) data.gameId);
        		data.canDown = false;
        	}
        }
		
        return convertView;
	}

}
