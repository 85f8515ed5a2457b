/*
 * Shows one image, such as an avatar or a game icon, inside a layout that can draw a frame
 * background around it. The style chosen at construction sets the default bitmap and the margins.
 * SetURL fills the view at once from the in-memory cache or the URL service's cache, while
 * LoadWithURL starts an asynchronous request that answers through DownloadImageSuccess or
 * DownloadImageFailed. m_url holds the URL last requested, so a repeated call with the same URL
 * does nothing. m_cacheUrl holds the URL last shown by SetURL, so a load for that URL keeps the
 * shown image instead of flashing the default.
 */
package com.welvaRen.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvaRen.network.AJURLService;
import com.welvaRen.network.IImageRequestCallBack;
import com.welvaRen.tools.AJTools;

public class AJImageView extends RelativeLayout implements IImageRequestCallBack
{

	private ImageView m_imageView = null;
	/**
	 * Inset in density-independent units, used as a margin on all four sides in style 0; for
	 * example 2 at density 1.5 gives a 3-pixel margin.
	 */
	private int m_insetSize  = 2;
	private String m_url     = null;
	private String m_cacheUrl= null;
	/**
	 * -1 means no request is in flight; LoadWithURL sets it and either callback clears it.
	 */
	private int m_requestID  = -1;
	/**
	 * 0 is the avatar style with background and inset; 1 and 2 show the game icon default with no
	 * margin; any other value leaves the default bitmap null.
	 */
	private int m_style      = 0;
    private Bitmap m_defaultBitmap = null;
	
	public AJImageView(Context context) 
	{	
		super(context);
		Init();
	}

	public AJImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		// These are read with a null namespace, so they are the plain "insetSize" and "style"
		// names on the XML tag; they must be read before Init, which depends on them.
		m_insetSize = attrs.getAttributeIntValue(null, "insetSize", m_insetSize);
        m_style = attrs.getAttributeIntValue(null, "style", m_style);

		Init();
	}
	
	private void Init()
	{
        // Only the avatar style gets the frame background, and only when the layout has not set
        // one already.
        if(m_style == 0 && getBackground() == null)
        {
            BitmapDrawable bg = new BitmapDrawable(AJImageCache.GetInstance().LoadImage("aj_avatar_bg"));
            setBackgroundDrawable(bg);
        }

        m_imageView = new ImageView(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        if(m_style == 0)
        {
		    // The cast requires the context to be an Activity.
		    float density = AJTools.GetDensity((Activity) getContext());
            m_defaultBitmap = AJImageCache.GetInstance().LoadImage("aj_default_avatar");
            int insetSize = (int) (m_insetSize * density);
            lp.setMargins(insetSize, insetSize, insetSize, insetSize);
		}
        else if(m_style == 1)
        {
            m_defaultBitmap = AJImageCache.GetInstance().LoadImage("aj_gameicon");
        }
        else if(m_style == 2)
        {
            m_defaultBitmap = AJImageCache.GetInstance().LoadImage("aj_gameicon");
        }

        m_imageView.setImageBitmap(m_defaultBitmap);
		addView(m_imageView, lp);
	}
	
	public void ShowDefault()
	{
		m_imageView.setImageBitmap(m_defaultBitmap);
	}
	
	// Shows a cached image for the url at once, or the default image when none is cached.
	public void SetFriendURL(String url , long Uin)
	{
        SetURL(url, Uin, 0);
	}

    public void SetGameURL(String url , long gameId)
    {
        SetURL(url, gameId, 1);
    }

    public void SetURL(String url , long id , int imageType)
	{
		m_cacheUrl = url;
		// The in-memory cache keyed by URL is tried first, then the service's cache keyed by id
		// and image type.
		Bitmap cache = AJImageCache.GetInstance().FetchImage(url);
		if(cache == null)
        {
            cache = AJURLService.GetInstance().GetCacheBitmap(id, imageType);
        }

        if(cache == null)
		{
			ShowDefault();
		}
		else
		{
			m_imageView.setImageBitmap(cache);
		}
	}
	
	public void LoadWithURL(String url)
	{
        LoadWithURL(url, AJURLService.UpdateStrategy.FORCE_UPDATE, 0, 0);
	}

    public void LoadGameWithURL(String url, AJURLService.UpdateStrategy updateStategy, long gameId)
    {
        LoadWithURL(url, updateStategy, gameId, 1);
    }

    public void LoadFriendWithURL(String url, AJURLService.UpdateStrategy updateStategy, long Uin)
    {
        LoadWithURL(url, updateStategy, Uin, 0);
    }
    public void LoadWithURL(String url, AJURLService.UpdateStrategy updateStategy, long id, int imageType)
	{
		if(url == null)
			return ;
		
		// Equal URLs, ignoring case, are skipped, so binding the same row again during scrolling
		// does not restart a request.
		if(m_url == null || !m_url.equalsIgnoreCase(url))
		{
			m_url = url;
			// Cancels a request for the previous URL so that its result cannot overwrite the new
			// image.
			StopLoading();
			
			Bitmap Cache = AJImageCache.GetInstance().FetchImage(m_url);
			if(Cache == null)
			{
				// The default is shown only when this URL differs from the one SetURL last showed;
				// otherwise that image stays up while the request runs.
				if(m_cacheUrl == null || ((m_cacheUrl != m_url) && !m_cacheUrl.equalsIgnoreCase(m_url)))
				{
					ShowDefault();
				}
                // The result comes back through this view's callback methods.
                m_requestID = AJURLService.GetInstance().RequestImage(m_url, id , imageType, updateStategy, this);
			}
			else
			{
				m_imageView.setImageBitmap(Cache);
			}
		}
	}
	
	@Override
	public void DownloadImageSuccess(Bitmap image) 
	{
		m_requestID = -1;
		m_imageView.setImageBitmap(image);
	}

	@Override
	public void DownloadImageFailed() 
	{
		m_requestID = -1;
		// Forgets the url, so loading it again starts a new request.
		m_url = null;
	}
	
	public void StopLoading()
	{
		if(m_requestID != -1)
		{
			AJURLService.GetInstance().CancelRequest(m_requestID);
		}
	}
}
