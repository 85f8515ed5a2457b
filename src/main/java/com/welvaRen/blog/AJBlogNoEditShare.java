/*
 * Shows a screenshot thumbnail and preset blog text, then, when the title-bar submit button is
 * released, uploads the screenshot JPEG from the SD card in fixed-size chunks and posts the blog
 * entry. onCreate builds the views and writes the JPEG at imageQuality. sendAction checks the SD
 * card and the network, measures the file and computes the chunk count. uploadPic and
 * HandlePicAction then send one chunk per server reply, keeping dwFtSeq and szTsfuuid as shared
 * progress. HandleSendAction reports the final result.
 */
package com.welvaRen.blog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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

public class AJBlogNoEditShare extends AJActivity {
	/**
	 * Static inputs read only in findViewById; null leaves the matching view unchanged, and
	 * m_blogContent is truncated in place, so the shortened text persists for later instances.
	 */
	public static String m_blogContent;
	public static String m_blogMessage;
	
	private ImageView m_blog_logo;
	private TextView  m_blogSubmitTextView;
	private Button m_submitBt;
	private TextView m_contentText;
	private ImageView m_screenShotNarrowImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
				"layout", "aj_blog_noeditshare"));	
		findViewById();
		setBlogTitle();
		setListener();
	}
	
	private void findViewById (){
		
		m_screenShotNarrowImage = (ImageView)findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
				"id", "aj_blogShare_screenShotNarrowImage"));
		// The view must really be an AJMarqueeText or this cast throws, even though the field is
		// typed as TextView.
		m_blogSubmitTextView = (AJMarqueeText) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
    			"id", "aj_blogEditShare_blogTextView"));
		
		if(m_blogMessage!=null)
    		m_blogSubmitTextView.setText(m_blogMessage);
		
		setTextMarquee(m_blogSubmitTextView, 1);
		
		m_contentText = (TextView)findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
    			"id", "aj_blogShare_blogContent_tv"));
		
		// The screenshot comes from AJBlogImagePreview's static bitmap: a landscape shot is
		// resized against the display size, and a portrait or square one gets 12-pixel rounded
		// corners.
		if(AJBlogImagePreview.m_screenShotBitmap != null){
			if(AJBlogImagePreview.m_screenShotBitmap.getWidth()>AJBlogImagePreview.m_screenShotBitmap.getHeight()){
				Drawable narrowimage = AJTools.resizeImage(AJBlogImagePreview.m_screenShotBitmap, getWindowManager().getDefaultDisplay().getHeight(), 
						getWindowManager().getDefaultDisplay().getWidth(), 90);
				m_screenShotNarrowImage.setBackgroundDrawable(narrowimage);
			}else{
				BitmapDrawable roundimage = new BitmapDrawable(AJTools.GetRoundedCornerBitmap(AJBlogImagePreview.m_screenShotBitmap, 12.0F));
				m_screenShotNarrowImage.setBackgroundDrawable(roundimage);
			}
			
			// store the screenshot on the SD card so it can be uploaded in chunks
			AJImageTools.saveBitmapInSDCard(AJBlogImagePreview.m_screenShotBitmap, 
					AppleJuice.GetInstance().m_gameID, 
					3,
					imageQuality);
		}
		
		if (m_blogContent != null) {
			// Cuts to the first 140 characters, e.g. a 200-character text keeps characters 0 to
			// 139; maxleftWordCount is already initialised here because field initialisers run
			// before onCreate.
			if (m_blogContent.length() > maxleftWordCount) {
				m_blogContent = m_blogContent.substring(0, (maxleftWordCount));
			}
			m_contentText.setText(m_blogContent);
		}
	}
	
	private void setBlogTitle() {
		// set icon in blog title
		m_blog_logo = new ImageView(this);
		m_blog_logo.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
				"drawable", "aj_blog_logo"));
		
		// set submit button in blog title
		m_submitBt = new Button(this);
		m_submitBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
				"drawable", "aj_button_submit"));
		m_submitBt.setText("发布");
		m_submitBt.setTextColor(Color.WHITE);
		
		// set the icon and the button in blog title
		SetTitleView(m_blog_logo, (byte) 1, 10);
		// The logo and the submit button must exist before setListener runs, which onCreate's call
		// order guarantees.
		SetTitleView(m_submitBt, (byte) 2,10);
	}
	
	/**
	 * Forces a single line with marquee scrolling; the only caller passes 1, so the text scrolls
	 * once.
	 */
	private void setTextMarquee(TextView textView, int MarqueeCount) {
		textView.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textView.setMarqueeRepeatLimit(MarqueeCount);
	}
	
	private void setListener(){
		if(m_submitBt != null){
			// Swaps the pressed and normal backgrounds and starts sendAction on every ACTION_UP;
			// returning false leaves the event unconsumed.
			m_submitBt.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						m_submitBt.setBackgroundResource(
								AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
										"drawable", "aj_button_submit_pressed"));
					}else if(event.getAction()==MotionEvent.ACTION_UP ||
							event.getAction()==MotionEvent.ACTION_MOVE){
						m_submitBt.setBackgroundResource(
								AJTools.reflectResouce(AJGlobalInfo.game_R_className, 
										"drawable", "aj_button_submit"));
						if(event.getAction()==MotionEvent.ACTION_UP){
							sendAction();
						}
					}
					return false;
				}
			});
			
			// Registered inside the null check, but m_submitBt is never null here because
			// setBlogTitle has already created it.
			m_screenShotNarrowImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					showOriginalImageAction();
				}
			});
		}
	}
	
	private void showOriginalImageAction() {
		Intent intent = new Intent();
		intent.setClass(AJBlogNoEditShare.this, AJBlogImagePreview.class);
		intent.putExtra("singlePage", true);
		startActivity(intent);
	}

	/**
	 * Upload id returned by the server; it is null before the first chunk and is updated after
	 * each chunk reply.
	 */
	private String szTsfuuid;
	private int ScreenShotImageSize;
	/**
	 * Zero-based index of the chunk being uploaded.
	 */
	private int dwFtSeq = 0;
	private int requestCount;
	private int maxleftWordCount = 140;
	/**
	 * JPEG quality used when saving the screenshot; it starts at 60 and is not reset between
	 * sends.
	 */
	private int imageQuality = 60;
	
	private void sendAction(){
		if(!AJTools.hasSDCard()){
			AJTools.makeText(this, "请检查SD卡", Toast.LENGTH_SHORT).show();
		}else if(!AJTools.IsNetworkAvailable()){
			AJTools.makeText(this, "您的网络状况不稳定，请重试", Toast.LENGTH_SHORT).show();
		}else{
			ScreenShotImageSize = getScreenShotImageSize();
			if(ScreenShotImageSize == -1){
				AJTools.makeText(this, "发送图片有误，请稍候再试", Toast.LENGTH_SHORT).show();
			}else{
				// Ceiling division: with 3072-byte chunks, a 7000-byte file needs 3 requests
				// and a 9216-byte file exactly 3.
				if(ScreenShotImageSize%AJGlobalInfo.BLOGIMAGEUPLOADSIZE!=0){
					requestCount = ScreenShotImageSize/AJGlobalInfo.BLOGIMAGEUPLOADSIZE+1;
  			  	}else{
  			  		requestCount = ScreenShotImageSize/AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
  			  	}
				
				// too many chunks: lower the JPEG quality and try again
				if(requestCount>129){
					// Quality steps 60, 50, 40, 30, 20, so the file is re-encoded at most four
					// times before the too-large message appears; each recursive call measures the
					// file again.
					if(imageQuality>20){
						imageQuality = imageQuality - 10;
						AJImageTools.saveBitmapInSDCard(AJBlogImagePreview.m_screenShotBitmap, 
								AppleJuice.GetInstance().m_gameID, 
								3,
								imageQuality);
						sendAction();
					}else{
						AJTools.makeText(this, "对不起，您要发送的图片太大，暂时不能发送", Toast.LENGTH_SHORT).show();
					}
				}else{
					BeginSendBlog(1);
					// Must be reset before the first chunk; dwFtSeq is zero-based while the
					// request sends dwFtSeq+1, and the first chunk goes without an upload id.
					dwFtSeq = 0;
					szTsfuuid = null;
					uploadPic(ScreenShotImageSize,requestCount);
				}
			}
		}
	}
	
	/**
	 * Takes available() on a freshly opened stream as the file size; it returns -1 for a missing
	 * file, an empty file or an I/O error, and the stream is always closed.
	 */
	private int getScreenShotImageSize(){
		FileInputStream infile = null;
		int size = -1;
		try{
			infile = new FileInputStream(AJImageTools.BLOGICONPATH + 
					"/"
					+ AppleJuice.GetInstance().m_gameID
					+ ".jpeg");
			
			if(infile.available()>0){
				size = infile.available();
				return size;
			}else{
				return -1;
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
			return -1;
		}catch(IOException ioe){
			ioe.printStackTrace();
			return -1;
		}finally{
			if(infile != null){
				try{
					infile.close();
				}catch (IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Skips count full chunks and reads length bytes, e.g. count 2 with 3072-byte chunks skips
	 * 6144 bytes; the array is returned even after an exception, with unread bytes left zero.
	 */
	private byte[] getImageBuffer(FileInputStream infile,int count,int length){
		
		byte[] bytes = new byte[length];
			
		try {
			infile.skip(count * AJGlobalInfo.BLOGIMAGEUPLOADSIZE);
			infile.read(bytes, 0, length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bytes;
	}
	
	/**
	 * Opens a new stream for each chunk so that the skip in getImageBuffer counts from the start
	 * of the file.
	 */
	private void uploadPic(int size,int count){
		byte[] szBuf = null;
		
		FileInputStream infile = null;
		int bufLen = 0;
		try {
			infile = new FileInputStream(AJImageTools.BLOGICONPATH + 
					"/"
					+ AppleJuice.GetInstance().m_gameID
					+ ".jpeg");
			
			// Every chunk but the last is full size. The last carries the remainder, e.g. 856
			// bytes for a 7000-byte file with 3072-byte chunks, or a full chunk when the size
			// divides evenly.
			if(dwFtSeq != count-1){
				bufLen = AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
				szBuf = getImageBuffer(infile,dwFtSeq,bufLen);
			}else{
				if(ScreenShotImageSize%AJGlobalInfo.BLOGIMAGEUPLOADSIZE!=0){
					bufLen = ScreenShotImageSize%AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
				}else{
					bufLen = AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
				}
				
				szBuf = getImageBuffer(infile,dwFtSeq,bufLen);
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// szBuf is null only when the file cannot be opened; the toast below then ends the
			// upload.
			szBuf = null;
		} finally{
			if(infile != null){
				try{
					infile.close();
				}catch (IOException e){
					e.printStackTrace();
				}
			}
		}
		
		if(szBuf == null){
			Toast.makeText(this, "上传图片失败，请稍后再试!", Toast.LENGTH_SHORT).show();
		}else{		
			// Sends the total size, the chunk count, the upload id, the one-based chunk number,
			// and this chunk's length and bytes; the reply goes to HandlePicAction.
			AJBlogRequest.TIgamePlusUploadPicReq(size,count,szTsfuuid,dwFtSeq+1,bufLen,szBuf,
					new IRequestCallBack() {
				
				@Override
				public void RequestFinished(HashMap<String, Object> retMap) {
					HandlePicAction(retMap);
				}
			});
		}
	}
	
	/**
	 * The server's iUploadflag, not requestCount, decides when uploading stops. Any non-zero
	 * ProccessRetMap result goes to RequestFailed and halts the chain.
	 */
	private void HandlePicAction(HashMap<String, Object> retMap){
		TIgamePlusUploadPicRes res = new TIgamePlusUploadPicRes();
		int retNum = AJNetworkUtils.ProccessRetMap(retMap, res);
		if(retNum != 0){
			RequestFailed(retNum);
		}else{
			szTsfuuid = res.szTsfuuid;
			// upload finished: send the blog entry, otherwise upload the next chunk
			if(res.iUploadflag == 1){
				// Posts the trimmed text shown in m_contentText with the final upload id; the
				// reply goes to HandleSendAction.
				AJBlogRequest.TIgamePlusSendTwitterReq(4, 1389, 
						m_contentText.getText().toString().trim(), szTsfuuid, new IRequestCallBack() {
							
							@Override
							public void RequestFinished(HashMap<String, Object> retMap) {
								HandleSendAction(retMap);
							}
				});
			}else{
				dwFtSeq = dwFtSeq+1;
				uploadPic(ScreenShotImageSize, requestCount);
			}
		}
	}
	
	/**
	 * A transport or parse error goes to RequestFailed. Otherwise ResponseArrived is called before
	 * stResult.iRet is checked. Success closes the activity. A failure keeps it open, and the next
	 * submit resets dwFtSeq and szTsfuuid in sendAction.
	 */
	private void HandleSendAction(HashMap<String, Object> retMap){
		TIgamePlusSendTwitterRes res = new TIgamePlusSendTwitterRes();
		int retNum = AJNetworkUtils.ProccessRetMap(retMap, res);
		if(retNum != 0){
			RequestFailed(retNum);
		}else{
			ResponseArrived();
			if(res.stResult.iRet == 0){
				Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
				this.finish();
			}else{
				Toast.makeText(this, "发送失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
