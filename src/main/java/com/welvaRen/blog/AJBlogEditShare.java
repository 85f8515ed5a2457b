/*
 * Lets the user write a short post of at most maxleftWordCount characters next to a rounded
 * thumbnail of the static screenshot held by AJBlogImagePreview, then publishes both. onCreate
 * binds views, then builds the title logo and submit button, then attaches listeners. setListener
 * checks that the button exists, so setBlogTitle must run before it. On submit, sendAction
 * measures the saved JPEG and uploadPic sends one chunk. HandlePicAction either chains the next
 * chunk or, once the server sets iUploadflag, posts the text with the returned szTsfuuid, and
 * HandleSendAction reports the result. Chunk progress is kept in the dwFtSeq, szTsfuuid,
 * ScreenShotImageSize and requestCount fields, shared across these callbacks.
 */
package com.welvaRen.blog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaRen.AppleJuice;
import com.welvaRen.customItem.AJMarqueeText;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusSendTwitterRes;
import com.welvaRen.network.protocol.TIgamePlusUploadPicRes;
import com.welvaRen.network.requests.AJBlogRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class AJBlogEditShare extends AJActivity 
{
	private ImageView m_screenShotNarrowImage;				//经过裁切的截图
	private EditText m_editText;
	private TextView m_blogSubmitTextView;
	private TextView m_blogLeftWordTextView;
	
	private Button m_submitBt;
	private ImageView m_blog_logo; 				//icon

	
	/**
	 * Upper bound on post length, used for the input filter, for truncating preloaded content and
	 * for the remaining-count display.
	 */
	private int maxleftWordCount = 140;
	/**
	 * Characters still allowed, clamped at 0 and shown in m_blogLeftWordTextView.
	 */
	private int leftWordCount;
	private int ScreenShotImageSize;
	/**
	 * Number of chunks for the current image: the ceiling of ScreenShotImageSize over
	 * BLOGIMAGEUPLOADSIZE.
	 */
	private int requestCount;
	/**
	 * Upload id returned with each chunk reply and sent with the next chunk and with the final
	 * post; null for the first chunk of every submit.
	 */
	private String szTsfuuid;
	private int dwFtSeq = 0;				//文件序号，从0开始
	/**
	 * Lowered by 10 per oversized attempt and never raised again, so later submits in the same
	 * activity keep the reduced quality.
	 */
	private int imageQuality = 60;			//截图压缩后的品质
	
	/**
	 * Static inputs read in findViewById: m_blogMessage fills the scrolling header and
	 * m_blogContent prefills the editor, being truncated in place when too long.
	 */
	public static String m_blogMessage;
	public static String m_blogContent;
	public static View gameUIView;
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_blog_editshare"));
        
        findViewById();
        setBlogTitle();
        setListener();

    }
    
    private void findViewById()
    {
    	m_screenShotNarrowImage = (ImageView)this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_blogShare_screenShotNarrowImage"));
    	m_editText = (EditText)this.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_blogShare_blogContent_et"));
    	InputFilter[] filters={new InputFilter.LengthFilter(maxleftWordCount)};			//给输入框设置最大输入字符数
    	m_editText.setFilters(filters);
    	// The view is cast to AJMarqueeText but kept as a TextView, so only TextView methods are
    	// used on it.
    	m_blogSubmitTextView = (AJMarqueeText)findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_blogEditShare_blogTextView"));
    	m_blogLeftWordTextView = (TextView)findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_blogShare_leftWordCount_textView"));
    	
    	if (m_blogMessage != null) 
    	{
    		m_blogSubmitTextView.setText(m_blogMessage);
		}
    	setTextMarquee(m_blogSubmitTextView, 1);
    	// The full screenshot is written to the SD card here, so the file exists before sendAction
    	// measures and reads it; only the thumbnail uses the rounded-corner copy.
    	if(AJBlogImagePreview.m_screenShotBitmap != null)
    	{
    		Bitmap temp =  AJTools.GetRoundedCornerBitmap(AJBlogImagePreview.m_screenShotBitmap, 120f);
    		BitmapDrawable bitmapDrawable = new BitmapDrawable(temp);
			m_screenShotNarrowImage.setBackgroundDrawable(bitmapDrawable);
			AJImageTools.saveBitmapInSDCard(AJBlogImagePreview.m_screenShotBitmap, AppleJuice.GetInstance().m_gameID, 3, imageQuality);		//采用最大值60保存图片
    	}
    	
    	if (m_blogContent != null) 
    	{
    		// For example, 150 preloaded characters are cut to the first 140, and the counter then
    		// shows 0.
    		if (m_blogContent.length() > maxleftWordCount) 
    		{
    			m_blogContent = m_blogContent.substring(0, maxleftWordCount);
			}
			m_editText.setText(m_blogContent);
			m_editText.setSelection(m_blogContent.length());
			// With 100 preloaded characters the counter shows 40; without preloaded content the
			// counter label is not set here.
			leftWordCount = maxleftWordCount - m_blogContent.length();
			m_blogLeftWordTextView.setText(leftWordCount+"");
		}
    	
    }
    
    /**
     * Forces single-line display with marquee ellipsizing, scrolling MarqueeCount times; onCreate
     * passes 1, so the header scrolls once.
     */
    private void setTextMarquee(TextView textView,int MarqueeCount)
    {
    	textView.setTransformationMethod(SingleLineTransformationMethod.getInstance());
    	textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    	textView.setMarqueeRepeatLimit(MarqueeCount);
    }
    
    private void setBlogTitle()
    {
    	m_blog_logo = new ImageView(this);
    	m_blog_logo.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_blog_logo"));
    	m_submitBt = new Button(this);
    	m_submitBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_button_submit"));
    	m_submitBt.setText("发布");
    	m_submitBt.setTextColor(0xffffffff);
    	SetTitleView(m_blog_logo,(byte)1,10);
    	SetTitleView(m_submitBt,(byte)2,10);
    }
    
    private void setListener()
    {
    	if (m_screenShotNarrowImage != null && m_submitBt != null) 
    	{
    		m_submitBt.setOnTouchListener(new View.OnTouchListener() 
			{	
				
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					// Submit fires on ACTION_UP wherever the finger is lifted. Returning false
					// leaves the event unconsumed, so the button's own touch handling still runs.
					if (event.getAction() == MotionEvent.ACTION_DOWN) 
					{
						m_submitBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_button_submit_pressed"));
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) 
					{
						m_submitBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_button_submit"));
						sendAction();
					}
					return false;
				}
			});
    		
    		m_screenShotNarrowImage.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					showOriginalImageAction();
				}
			});
    		
    		m_editText.addTextChangedListener(new TextWatcher() 
			{
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
					// Recomputed from the whole current text on every change. It is stored here
					// and displayed in afterTextChanged, which runs after this callback.
					leftWordCount = maxleftWordCount - m_editText.getText().toString().length();
					if (leftWordCount <= 0) 
					{
						leftWordCount = 0;
					} 
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) 
				{
					
				}
				
				@Override
				public void afterTextChanged(Editable s) 
				{
					m_blogLeftWordTextView.setText(leftWordCount+"");
				}
			});
    	}
    }
    
    private void showOriginalImageAction()
    {
    	Intent intent = new Intent();
    	intent.setClass(AJBlogEditShare.this, AJBlogImagePreview.class);
    	// The preview reads the same static bitmap this screen shows, so nothing but the flag is
    	// passed.
    	intent.putExtra("singlePage", true);
    	startActivity(intent);
    }
    

    
    /**
     * Takes available() on a freshly opened stream as the file size. It returns -1 when the file
     * is missing, empty or unreadable, which sendAction turns into an error toast. The stream is
     * closed in finally on every path.
     */
    private int getScreenShotImageSize()
    {
    	int screenShotSize;
    	FileInputStream imageStream = null;
    	try 
    	{
    		imageStream = new FileInputStream(AJImageTools.BLOGICONPATH+"/"+AppleJuice.GetInstance().m_gameID+".jpeg");
    		if (imageStream.available() > 0) 
    		{
    			screenShotSize = imageStream.available();
    		}
    		else
    			return -1;
    		
    	} 
    	
    	catch (FileNotFoundException e) 
    	{
    		e.printStackTrace();
    		return -1;
    	}
    	
    	catch (IOException e)
    	{
			e.printStackTrace();
			return -1;
		}
    	finally
    	{
    		if (imageStream != null) 
    		{
    			try 
    			{
    	    		imageStream.close();
    	    	} 
    	    	
    	    	catch (IOException e) 
    	    	{
    	    		e.printStackTrace();
    	    	}
			}
    	}
    	
    	return screenShotSize;
    }
    
    /**
     * Skips offset whole chunks, then reads up to dwPackSize bytes into a new zero-filled array.
     * Exceptions are only printed and the array is still returned. Because skip is relative to the
     * stream's current position, each call needs a newly opened stream.
     */
    private byte[] getImageBuffer(FileInputStream imageStream,int offset,int dwPackSize)
    {
    	byte buffer[] = new byte[dwPackSize];
    	
    	try 
    	{
    		imageStream.skip(AJGlobalInfo.BLOGIMAGEUPLOADSIZE*offset);
			imageStream.read(buffer, 0, dwPackSize);
		} 
    	
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    	
    	
    	return buffer;
    }
    
    /**
     * SD card and network are checked first. Then the chunk count is the ceiling of size /
     * BLOGIMAGEUPLOADSIZE; with its 3072-byte chunks, 7000 bytes needs 3 requests.
     */
    private void sendAction()
    {
    	if (!AJTools.hasSDCard()) 
    	{
			AJTools.makeText(this, "请检查SD卡", Toast.LENGTH_SHORT).show();
		}
    	else if (!AJTools.IsNetworkAvailable()) 
    	{
			AJTools.makeText(this,"您的网络状况不稳定，请重试", Toast.LENGTH_SHORT).show();
		}
    	else
    	{
    		ScreenShotImageSize = getScreenShotImageSize();
    		if (ScreenShotImageSize == -1) 
    		{
				AJTools.makeText(this, "发送图片有误，请稍候再试", Toast.LENGTH_SHORT).show();
				return;
			}
    		
    		if(ScreenShotImageSize%AJGlobalInfo.BLOGIMAGEUPLOADSIZE!=0)
    		{
    			requestCount = ScreenShotImageSize/AJGlobalInfo.BLOGIMAGEUPLOADSIZE +1;
    		}
    		else
    		{
    			requestCount = ScreenShotImageSize/AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
    		}
    		// Above 129 chunks the screenshot is re-saved at 10 lower quality and sendAction calls
    		// itself. Starting from 60 this allows 50, 40, 30 and 20, so at most four re-saves
    		// before the too-large toast.
    		if (requestCount > 129) 
    		{
    			if (imageQuality > 20)		//最低压缩到20
    			{
    				imageQuality -= 10;		//降低品质重新保存截图后再次尝试发送
    				AJImageTools.saveBitmapInSDCard(AJBlogImagePreview.m_screenShotBitmap, AppleJuice.GetInstance().m_gameID, 3, imageQuality);
    				sendAction();
    			} 
    			else 
    			{
    				AJTools.makeText(this, "对不起，您要发送的图片太大，暂时不能发送", Toast.LENGTH_SHORT).show();
				}
			}
    		else
    		{
    			// The upload restarts from chunk 0, without the last attempt's upload id, on every submit.
    			BeginSendBlog(1);
    			dwFtSeq = 0;						//每次重新提交，文件图片序号从0开始
    			szTsfuuid = null;
    			uploadPic(ScreenShotImageSize, requestCount);
    		}
    	
    	}
    	
    }
    
    /**
     * Sends chunk dwFtSeq of the saved file. Every chunk but the last is BLOGIMAGEUPLOADSIZE
     * bytes. The last is the remainder, or a full chunk when the size divides evenly. The
     * parameters shadow the same-named fields, which HandlePicAction passes back in.
     */
    private void uploadPic(int ScreenShotImageSize, int requestCount)
    {
    	byte buffer[] = null;
    	FileInputStream imageStream = null;
    	int tempBufferSize = 0;
    	
    	try 
    	{
    		imageStream = new FileInputStream(AJImageTools.BLOGICONPATH+"/"+AppleJuice.GetInstance().m_gameID+".jpeg");
    		if (dwFtSeq != requestCount - 1) 
    		{
				tempBufferSize = AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
				buffer = getImageBuffer(imageStream, dwFtSeq, tempBufferSize);
			}
    		else
    		{
    			if(ScreenShotImageSize%AJGlobalInfo.BLOGIMAGEUPLOADSIZE!=0)
		    	{
    				// E.g. 7000 bytes with 3072-byte chunks: the last chunk is 856.
    				tempBufferSize = ScreenShotImageSize%AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
		    	}
		    	else
		    	{
		    		tempBufferSize = AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
		    	}
				buffer = getImageBuffer(imageStream, dwFtSeq, tempBufferSize);
    		}
		} 
    	catch (FileNotFoundException e1) 
    	{
			e1.printStackTrace();
		}
    	finally
    	{
    		if(imageStream != null)
	   		{
	   			try 
	   			{
	   				imageStream.close();
	   			} 
	   			catch (IOException e) 
	   			{
	   				e.printStackTrace();
	   			}
	   		}
    	}
    	
    	// buffer stays null only when the file could not be opened. The sequence sent is dwFtSeq +
    	// 1, so the server sees chunks numbered from 1 while dwFtSeq counts from 0.
    	if(buffer==null)
    	{
    		Toast.makeText(AJBlogEditShare.this, "上传图片失败，请稍后再试!", Toast.LENGTH_SHORT).show();
    	}
    	else
    	{
    		/**
	    	 * TIgamePlusUploadPic的两个参数需要解释一下：
	    	 * 第一个参数：图片大小
	    	 * 第二个参数：图片上传次数，当上传到最后一块数据的时候，服务器会返回一个uploadflag，告诉客户端上传成功。
	    	 */
	    	AJBlogRequest.TIgamePlusUploadPicReq(ScreenShotImageSize, requestCount, szTsfuuid, dwFtSeq + 1, tempBufferSize, buffer, 
	    			new IRequestCallBack() 
	    	{
				
				@Override
				public void RequestFinished(HashMap<String, Object> retMap) 
				{
	    			HandlePicAction(retMap);
				}
			});
    	}
    	
    }
    
    /**
     * A nonzero result from ProccessRetMap goes to RequestFailed and stops the chain. Otherwise
     * the reply's upload id is kept, and iUploadflag decides between posting and sending the next
     * chunk.
     */
    private void HandlePicAction(HashMap<String, Object> retMap)
    {
    	TIgamePlusUploadPicRes tIgamePlusUploadPicRes = new TIgamePlusUploadPicRes();
    	int ret = AJNetworkUtils.ProccessRetMap(retMap, tIgamePlusUploadPicRes);
    	if(ret!=0)
    	{
    		RequestFailed(ret);
    	}
    	else
    	{
    		szTsfuuid = tIgamePlusUploadPicRes.szTsfuuid;
    		if(tIgamePlusUploadPicRes.iUploadflag == 1)
            {
            	// The trimmed editor text is posted only after the server marks the upload
            	// complete, and it carries the id from that last reply.
            	AJBlogRequest.TIgamePlusSendTwitterReq(4, 1389, m_editText.getText().toString().trim(), szTsfuuid, new IRequestCallBack() {
 					
 					@Override
 					public void RequestFinished(HashMap<String, Object> retMap) 
 					{
 						HandleSendAction(retMap);
 						
 					}
 				});
            }
    		else
    		{
    			// Advances to the next chunk. Each reply triggers exactly one further request, so
    			// chunks go out strictly one after another.
    			dwFtSeq++;
    			uploadPic(ScreenShotImageSize, requestCount);
    		}
    	}
    }
    
    /**
     * A nonzero transport result goes to RequestFailed. Otherwise ResponseArrived is called and
     * stResult.iRet decides: 0 closes the activity after a success toast. Any other value keeps it
     * open, and a resubmit starts again from chunk 0.
     */
    private void HandleSendAction(HashMap<String, Object> retMap)
    {
    	TIgamePlusSendTwitterRes tIgamePlusSendTwitterRes = new TIgamePlusSendTwitterRes();
        int ret = AJNetworkUtils.ProccessRetMap(retMap, tIgamePlusSendTwitterRes);
        if(ret!=0)
        {
        	RequestFailed(ret);
        }
        else
        {
        	ResponseArrived();
        	if(tIgamePlusSendTwitterRes.stResult.iRet == 0)
            {
            	Toast.makeText(AJBlogEditShare.this, "发送成功", Toast.LENGTH_SHORT).show();
            	finish();
            }
        	else
        	{
        		Toast.makeText(AJBlogEditShare.this, "发送失败，请重试", Toast.LENGTH_SHORT).show();
        	}
        }
    }
    
    
}
