/*
 * Builds the home-page card for one person. It inflates aj_mainpageperson_item, finds the name,
 * honor, level, experience, progress bar, gap image and head icon views, and fills them from the
 * constructor arguments. The View subclass itself only holds these references; callers place the
 * layout returned by getView into their own view tree. Later data arrives through notifyAll, which
 * rewrites the texts, reloads the head icon from a URL and moves the bar through resetProgress.
 * notifyAll works on the view references that the constructor's findViewById stored.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageView;

public class AJHomePagePersonItem extends View 
{
    private Context  context;
    private View view; //每个Item的Layout
    
    // 在自身视图上定义的元件
    private TextView aj_name_Textview; //显示名字的文本
    private TextView aj_honorValue_Textview; //显示荣誉值的文本
    private TextView aj_levelTextView; //显示等级的文本
    private TextView aj_presentLevelValue_TextView; //当前经验值文本
    private ProgressBar aj_progressBar; //等级的进度条
    private ImageView aj_gapImage; //等级间隔图片
    private AJImageView aj_headIcon_ImageView;
    // 每个Item的参数
    private String name; //名字
    private int honorValue; //荣誉值
    private int level; //等级
    private int totalLevelValue; //总等级经验值
    private int presentLevelValue; //当前经验值
    
    public AJHomePagePersonItem(Context _context, Bitmap _headIconBitmap, String _name, 
    		int _honorValue, int _level, int _totalLevelValue, int _presentLevelValue)
    {
        super(_context);
        context = _context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout is inflated with a null root, so it has no parent and no layout params until
        // the caller adds it. It must exist before findViewById runs, because every lookup
        // searches inside it.
        view = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
                                                             "layout", 
                                                             "aj_mainpageperson_item"), null);
        // The fields are assigned before setResource, because setResource reads them to fill the
        // views.
        level = _level;
        name = _name;
        honorValue = _honorValue;
        totalLevelValue = _totalLevelValue;
        presentLevelValue = _presentLevelValue;
        findViewById();
        setResource();
    }
    
    private void findViewById()
    {
        aj_headIcon_ImageView = (AJImageView) view.findViewById(AJTools.reflectResouce(
                                        AJGlobalInfo.game_R_className, 
                                        "id", 
                                        "aj_mainPersonItem_headIconImageView"));  
        aj_name_Textview = (TextView)view.findViewById(AJTools.reflectResouce(
                                        AJGlobalInfo.game_R_className, 
                                        "id", 
                                        "aj_mainPersonItem_nameTextView"));
        aj_honorValue_Textview = (TextView)view.findViewById(AJTools.reflectResouce(
                                        AJGlobalInfo.game_R_className, 
                                        "id", 
                                        "aj_mainPersonItem_honorTextView"));
        aj_levelTextView = (TextView)view.findViewById(AJTools.reflectResouce(
                                        AJGlobalInfo.game_R_className, 
                                        "id", 
                                        "aj_mainPersonItem_levelTextView"));
        aj_presentLevelValue_TextView = (TextView)view.findViewById(AJTools.reflectResouce(
                                        AJGlobalInfo.game_R_className, 
                                        "id", 
                                        "aj_mainPersonItem_perentLevelTextView"));
        aj_progressBar = (ProgressBar) view.findViewById(AJTools.reflectResouce(
                                        AJGlobalInfo.game_R_className, 
                                        "id", 
                                        "aj_mainPersonItem_progressBar"));
        // Primary progress is cleared, so level progress shows only through the secondary progress
        // set later.
        aj_progressBar.setProgress(0);        
        
        //设置 等级间隔背景
        aj_gapImage = (ImageView)view.findViewById(AJTools.reflectResouce(
                                        AJGlobalInfo.game_R_className, 
                                        "id", 
                                        "aj_mainPersonItem_gapImage"));
        // The small dash image is decoded and wrapped so that it tiles in both directions. It
        // repeats across whatever size the gap image gets instead of being stretched.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), 
                                                    AJTools.reflectResouce(
                                                        AJGlobalInfo.game_R_className, 
                                                        "drawable", 
                                                        "aj_small_dash"));
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        drawable.setDither(true);  
        aj_gapImage.setBackgroundDrawable(drawable); 
    }
    
    private void setResource()
    {
        // Each view is null-checked because findViewById returns null when the layout lacks that
        // id. A null name leaves the layout's default text.
        if(aj_name_Textview != null && name != null)
        {
        	aj_name_Textview.setText(name);        	
        }
        if(aj_honorValue_Textview != null)
        {
            aj_honorValue_Textview.setText("荣誉："+honorValue);   
        }
        if(aj_levelTextView != null)
        {
            aj_levelTextView.setText("LV:"+level); 
        }
        if(aj_presentLevelValue_TextView != null)
        {
            aj_presentLevelValue_TextView.setText(presentLevelValue+"/"+totalLevelValue); 
        }
        // Progress is a percentage found by integer division. For example, 30 of 120 gives
        // 30*100/120 = 25. A zero total, or a value above the total, leaves the bar untouched.
        if(aj_progressBar != null && presentLevelValue<=totalLevelValue && totalLevelValue != 0)
        {
            aj_progressBar.setSecondaryProgress(presentLevelValue*100/totalLevelValue);
        }
    }
	
	/**
	 * Refreshes the card from new user data. A null nick_Name keeps the current name. A name that
	 * is blank after trimming shows the uin instead, e.g. uin 10001 with "  " displays "10001".
	 */
	public void notifyAll( long uin, 
							String nick_Name, 
							int honoraryPonit, 
							int userLev, 
							int gradeWeight, 
							int weightWholeScore, 
							String headPic_Url, boolean bForceUpdate)
	{
		if(nick_Name != null)
		{
			if(nick_Name.trim().equals(""))
			{
				aj_name_Textview.setText(uin + "");
			}else
			{
				aj_name_Textview.setText(nick_Name);
			}
		}
		
		// The head icon loads from headPic_Url with FORCE_UPDATE when bForceUpdate is true and
		// TIME_INTERVAL otherwise, passing the uin held by the AppleJuice singleton.
		aj_headIcon_ImageView.LoadFriendWithURL(headPic_Url, bForceUpdate?AJURLService.UpdateStrategy.FORCE_UPDATE:AJURLService.UpdateStrategy.TIME_INTERVAL, AppleJuice.GetInstance().m_Uin);
		// Only honorValue is written back to its field; the level and experience arguments go
		// straight to the views.
		honorValue = honoraryPonit;
		aj_honorValue_Textview.setText("荣誉："+honorValue);
		aj_levelTextView.setText("LV:"+userLev);
		
		// Out-of-range data falls back to 0/100. For example, gradeWeight 150 with
		// weightWholeScore 100 fails the check and shows an empty bar, and a zero total never
		// reaches the division.
		if(gradeWeight<=weightWholeScore && weightWholeScore > 0)
		{
			aj_presentLevelValue_TextView.setText(gradeWeight+"/"+weightWholeScore);
			resetProgress(gradeWeight,weightWholeScore);
		}
		else
		{
			aj_presentLevelValue_TextView.setText("0/100");
			resetProgress(0,100);
		}
	}
	
	/**
	 * Converts integral/totalIntegral into a 0–100 secondary progress by integer division.
	 * totalIntegral must be non-zero, which both calls in notifyAll ensure.
	 */
	private void resetProgress(int integral, int totalIntegral)
	{
		Log.w("aj_progressBar", aj_progressBar + "");
		Log.w("integral", integral + "");
		Log.w("totalIntegral", totalIntegral + "");
		if (aj_progressBar != null) 
			aj_progressBar.setSecondaryProgress(integral * 100 / totalIntegral);
	}
	
    /**
     * Returns the inflated layout that callers add to their own view tree.
     */
    public  View getView()
    {
        return this.view;
    }
    
}
