/*
 * Shows the shared static screenshot full screen under an image title bar. onCreate loads the
 * layout, binds the image view, adds the title icon and then draws the bitmap; setListener
 * attaches nothing.
 */
package com.welvaRen.blog;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

public class AJBlogImagePreview extends AJActivity 
{
	private ImageView m_originalImage;
	private ImageView m_imagePreviewImage;
	/**
	 * Shared with AJBlogEditShare, which uses it for its thumbnail and for saving the upload file;
	 * when it is null the preview stays empty.
	 */
	public static Bitmap m_screenShotBitmap;
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	 super.onCreate(savedInstanceState);
         setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_blog_imageshow"));
         
         findViewById();
         setBlogTitle();
         setView();
         setListener();
    }
    
    private void findViewById()
    {
    	m_originalImage = (ImageView)this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_blogShare_screenShotImage"));
    }
    
    private void setBlogTitle()
    {
    	m_imagePreviewImage = new ImageView(this);
    	m_imagePreviewImage.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_blog_imagepreview"));
    	SetTitleView(m_imagePreviewImage,(byte)1,10);
   	
    }
    
    private void setListener()
    {
    	
    }
    
    private void setView()
    {
    	if(m_screenShotBitmap!=null)
    	{
    		// A landscape bitmap is passed to AJTools.resizeImage with the display height, then
    		// the display width, then 90; a portrait or square one is shown unscaled as its own
    		// drawable.
    		if(m_screenShotBitmap.getWidth()>m_screenShotBitmap.getHeight())
    		{
    			Drawable drawable = AJTools.resizeImage(m_screenShotBitmap, getWindowManager().getDefaultDisplay().getHeight(), getWindowManager().getDefaultDisplay().getWidth(), 90);
    			m_originalImage.setBackgroundDrawable(drawable);
    		}
    		else
    		{
    			BitmapDrawable bitmapDrawable = new BitmapDrawable(m_screenShotBitmap);
    			m_originalImage.setBackgroundDrawable(bitmapDrawable);
    		}
    	}
    }

}
