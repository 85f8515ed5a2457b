/*
 * Builds one introduction row from the aj_introductionitem layout. The constructor inflates it,
 * finds the two texts and the icon by resource ids resolved by name, and applies the given values.
 * The inflated layout from getView is what goes on screen, and getLeftTextView and
 * getRightTextView let the caller change the texts or their style after construction.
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
 * 介绍页的一行：左侧标题、右侧数值和右侧图标
 * 
 * 布局文件是 aj_introductionitem
 */
public class AJIntroductionItem extends View{
    private Context       context;
    private View          view; //每个Item的Layout
    private TextView      ajLeftTextView; //左侧文本
    private TextView      ajRightTextView; //右侧文本
    private ImageView     ajRightImage; //右侧图标
    private String leftText;
    private String rightText;
    private int    rightImageIcon; //显示在右面的按钮
    
    public AJIntroductionItem(Context _context, String _leftText, String _rightText, int _rightImageIcon)
    {
        super(_context);
        context = _context;
        leftText = _leftText;
        rightText = _rightText;
        rightImageIcon = _rightImageIcon;
        findViewById();
        setResource();
    }
    
    private void findViewById()
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout is not attached anywhere until the caller adds
        // it.
        view = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
                "layout", 
                "aj_introductionitem"), null);
        
        ajLeftTextView = (TextView)view.findViewById(
                AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
                        "id", 
                        "aj_IntroductionItem_leftTextView"));    
        ajRightTextView = (TextView)view.findViewById(
                AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
                        "id", 
                        "aj_IntroductionItem_rightTextView"));  
        ajRightImage = (ImageView)view.findViewById(
                AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
                        "id", 
                        "aj_IntroductionItem_rightImageIcon"));
    }
    
    private void setResource()
    {
        // A null text keeps whatever the layout defines, so a caller may set only one side.
        if(leftText != null)
        {
            ajLeftTextView.setText(leftText);
        }
        if(rightText != null)
        {
            ajRightTextView.setText(rightText);
        }
        // rightImageIcon是drawable资源id，作为背景；0表示不显示
        ajRightImage.setBackgroundResource(rightImageIcon);
    }
    
    public View getView()
    {
        return this.view;
    }
    
    /**
     * These return the views inside the inflated layout, so changes to them show on a row that is
     * already on screen.
     */
    public TextView getLeftTextView()
    {
        return ajLeftTextView;
    }
    
    public TextView getRightTextView()
    {
        return ajRightTextView;
    }
}
