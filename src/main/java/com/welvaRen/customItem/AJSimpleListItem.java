/*
 * Builds one list row from the aj_simplelistitem layout. The constructor inflates the layout,
 * finds the text and the icon by ids resolved by name, and applies the text and icon. The inflated
 * layout from getView is the row that callers place; this View subclass only holds it.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

/**
 * 只有文字和右侧图标的列表Item
 * 
 * 布局文件是 aj_simplelistitem
 */
public class AJSimpleListItem extends View{
    private Context       context;
    private View          view; //每个Item的Layout
    private TextView      ajTextView; //显示的文字
    private ImageView     ajRightImage; //右侧图标
    private String showText;
    private int    rightImageIcon; //显示在右面的按钮
    
    public AJSimpleListItem(Context _context, String _showText, int _rightImageIcon)
    {
        super(_context);
        context = _context;
        showText = _showText;
        rightImageIcon = _rightImageIcon;
        findViewById();
        setResource();
    }
    
    private void findViewById()
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // No parent is given, so the root layout parameters of the layout do not apply until the
        // caller adds it somewhere.
        view = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
                "layout", 
                "aj_simplelistitem"), null);
        
        ajTextView = (TextView)view.findViewById(
                AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
                        "id", 
                        "aj_simpleListItem_textView"));  
        ajRightImage = (ImageView)view.findViewById(
                AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
                        "id", 
                        "aj_simpleListItem_rightImageIcon"));
    }
    
    private void setResource()
    {
        // A null text leaves the text the layout defines.
        if(showText != null)
        {
            ajTextView.setText(showText);
        }
        // rightImageIcon是drawable资源id，作为背景；0表示不显示
        ajRightImage.setBackgroundResource(rightImageIcon);
    }
    
    public View getView()
    {
        return this.view;
    }
}
