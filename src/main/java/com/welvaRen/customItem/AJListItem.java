/*
 * Builds a generic list row from the aj_listitem layout, with a left icon, a text label and a
 * right image. The constructor stores its arguments, findViewById inflates the layout and looks up
 * the views, and setResource fills them. getView hands the layout to the caller, and the upDate
 * methods change the text or icon afterwards.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJImage;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJTools;

/**
 * 通用列表Item
 * 
 * 默认的Item Layout布局文件是 aj_listitem
 * 
 */
public class AJListItem extends View{
    private Context       context;
    private View          view; //每个Item的Layout
    private ImageView     ajLeftImage; // 自身视图上定义的元件
    private TextView      aj_listItem_textView; // 自身视图上定义的元件
    private ImageView     ajRightImage; // 自身视图上定义的元件
    /**
     * The left icon is shown directly when non-null. iconUrl may be given as well, in which case a
     * download is also started for the same image view.
     */
    private Bitmap bitmapIcon;
    private String iconUrl;
    private String showText;
    /**
     * A drawable resource id, used as the right image's background.
     */
    private int    rightImageIcon; //显示在右面的按钮
    
    public AJListItem(Context _context, Bitmap _bitmapIcon, String _iconUrl, 
            String _showText, int _rightImageIcon)
    {
        super(_context);
        context = _context;
        bitmapIcon = _bitmapIcon;
        iconUrl = _iconUrl;
        showText = _showText;
        rightImageIcon = _rightImageIcon;
        findViewById();
        setResource();
    }
    
    /**
     * Inflation happens here rather than in the constructor, so setResource and every getter
     * depend on this running first. The null root leaves the row with no parent or layout params.
     */
    private void findViewById()
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        view = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
                "layout", 
                "aj_listitem"), null);
        
        ajLeftImage = (ImageView)view.findViewById(
                AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
                        "id", 
                        "aj_listitem_leftImageIcon"));    
        aj_listItem_textView= (TextView)view.findViewById(
                        AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
                                "id", 
                                "aj_listitem_textView"));  
        ajRightImage = (ImageView)view.findViewById(
                        AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
                                "id", 
                                "aj_listitem_rightImageIcon"));
    }
    
    private void setResource()
    {
        // The bitmap is applied first so the row shows something at once. When iconUrl is set, an
        // AJImage tagged with that URL and bound to ajLeftImage is passed to
        // AJImageTools.getInstance().download with a null second argument.
        if(bitmapIcon != null)
        {
            ajLeftImage.setImageBitmap(bitmapIcon);
        }
        
        if (iconUrl != null) {
            AJImage img = new AJImage();
            img.setTag(iconUrl);
            img.setImageView(ajLeftImage);
            AJImageTools.getInstance().download(img, null);
        }
        if(aj_listItem_textView != null && showText != null)
        {
            aj_listItem_textView.setText(showText);
        }
        if(ajRightImage != null)
        {
            // setBackgroundResource treats 0 as removing the background, so passing 0 shows no
            // right image.
            ajRightImage.setBackgroundResource(rightImageIcon);
        }
    }
    
    public  View getView()
    {
        return this.view;
    }
    
    public TextView getTextView()
    {
    	return aj_listItem_textView;
    }
    
    /**
     * A null name is ignored and the current text stays.
     */
    public void upDateGameName(String gamename){
    	if(gamename != null){
    		aj_listItem_textView.setText(gamename);
    	}
    }
    /**
     * A null bitmap is ignored and the current icon stays.
     */
    public void upDateGameIcon(Bitmap bm){
    	if(bm != null){
    		ajLeftImage.setImageBitmap(bm);
    	}
    }
 
}
