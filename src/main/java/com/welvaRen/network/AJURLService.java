/*
 * Downloads images and raw byte data over HTTP through one shared instance, and serves cached
 * copies first where the caller allows it. RequestImage and RequestXML add requests to one list.
 * ProcessRequests starts at most three AsyncTask downloads and skips any URL that a queued request
 * is already fetching. When a task ends, RequestFinished either leaves a failed request queued for
 * a retry, or answers every queued request with that URL. It then saves the data through the
 * task's own request and starts more queued work. Images are cached by URL in AJImageCache and,
 * when an id is given, on the SD card and in an in-memory map keyed by id and image type.
 */
package com.welvaRen.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJMethodUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class AJURLService 
{
	private static final int MAX_RETRY_TIME = 3;
	/**
	 * Ten days in milliseconds: 10*24*3600*1000 = 864,000,000.
	 */
	private static final long MAX_EXPIRE_TIME = 10l*24l*3600l*1000l;

	//Singleton
	private static AJURLService sInstance = null;
	/**
	 * IDs count up from 0 and are shared by image and XML requests. -1 is returned when nothing
	 * was queued.
	 */
	private static int s_requestID = 0;
	public enum UpdateStrategy
	{
		FORCE_UPDATE,
		TIME_INTERVAL,
		FROMCACHE
	}
	private static final int MAX_TASK_NUM = 3;
	private Vector<HttpTask> m_tasks = new Vector<HttpTask>();
	private Vector<Request> m_requests = new Vector<AJURLService.Request>();
	private HashMap<String, Bitmap> m_cacheBitmapMap = new HashMap<String, Bitmap>();
	/**
	 * Created on the first call.
	 */
	public static AJURLService GetInstance()
	{
		if(sInstance == null)
			sInstance = new AJURLService();
		return sInstance;
	}
	/**
	 * Counts a file as expired once it is more than MAX_EXPIRE_TIME old. Any exception also counts
	 * as expired, so the image is downloaded again.
	 */
	private boolean isCacheFileExpired(File cacheFile)
	{
		boolean ret = true;
		try
		{
			long lastModifyTime = cacheFile.lastModified();
			long curTime = (new Date()).getTime();
			ret = ((curTime - lastModifyTime) > MAX_EXPIRE_TIME);
		}
		catch (Exception e)
		{
		}
		
		return ret;
	}
	private void SaveBitmapCache(Bitmap bitmap, long id, int imageType)
	{
		// For example, id 42 with image type 1 gives the key "id42ImageType1".
		String cacheName = "id" + id + "ImageType" + imageType;
		m_cacheBitmapMap.put(cacheName, bitmap);
	}
	private Bitmap GetBitmapCache(long id, int imageType)
	{
		String cacheName = "id" + id + "ImageType" + imageType;
		return m_cacheBitmapMap.get(cacheName);
	}
	public Bitmap GetCacheBitmap(long id, int imageType)
	{
		// Reads from the SD card and also fills the memory map, so a later TIME_INTERVAL lookup
		// can skip the card.
		Bitmap cacheBitmap = AJImageTools.loadDataInSDCard(id, imageType);
		if (cacheBitmap != null){
			SaveBitmapCache(cacheBitmap, id, imageType);
		}
		return cacheBitmap;
	}
	public int RequestImage(String url, long id,int imageType, UpdateStrategy strategy, IImageRequestCallBack cb)
	{
		Bitmap cacheBitmap = null;
		
		// FORCE_UPDATE always downloads. TIME_INTERVAL uses a cached copy only when its card file
		// is at most ten days old.
		if (strategy == UpdateStrategy.FORCE_UPDATE){
			return RequestImage(url, id, imageType, cb);
		}else if (strategy == UpdateStrategy.TIME_INTERVAL){
			File cacheFile = AJImageTools.GetCacheFile(id, imageType);
			if (cacheFile != null && !isCacheFileExpired(cacheFile)){
				// The memory map is tried first, then the card.
				cacheBitmap = GetBitmapCache(id, imageType);
				if (cacheBitmap == null){
					cacheBitmap = AJImageTools.loadDataInSDCard(id, imageType);
				}
				if (cacheBitmap != null){
					AJImageCache.GetInstance().StoreImage(url, cacheBitmap);
					// On a cache hit the callback runs synchronously, before this method returns
					// -1.
					cb.DownloadImageSuccess(cacheBitmap);
					return -1;
				}
			}
			return RequestImage(url, id, imageType, cb);
		}
		// Any other strategy, FROMCACHE included, returns -1 with no request queued and no
		// callback.
		return -1;
	}
	public int RequestImage(String url, long id,int imageType,IImageRequestCallBack cb)
	{
		ImageRequest request = new ImageRequest();
		request.m_url = url;
		request.m_isRequesting = false;
		request.m_cb = cb;
		request.m_requestID = s_requestID++;
		request.m_id = id;
		request.m_imageType = imageType;
		m_requests.add(request);
		ProcessRequests();
		return request.m_requestID;
	}
	public int RequestImage(String url, IImageRequestCallBack cb)
	{
		// An id of -1 makes SaveData skip the card and memory map, and image type 0 skips corner
		// rounding.
		return RequestImage(url, -1, 0, cb);
	}
	private void RequestFinished(HttpTask task, Object data)
	{
		boolean removeRequest = true;
		if(data == null) 
		{
			task.m_request.m_numFailedTimes++;
			task.m_request.m_isRequesting = false;
			// A request is dropped only after more than MAX_RETRY_TIME failures, so it gets four
			// attempts. After each of the first three failures m_isRequesting is false again, and
			// ProcessRequests restarts the request.
			removeRequest = task.m_request.m_numFailedTimes > MAX_RETRY_TIME;
		}
		if(removeRequest)
		{
			// Every queued request with the same URL, ignoring case, gets this one result and is
			// removed. --i makes up for the shift after each removal.
			for(int i = 0; i < m_requests.size(); ++i)
			{
				Request request = m_requests.get(i);
				if(request.m_url.equalsIgnoreCase(task.m_url))
				{
					request.RequestFinished(data);
					m_requests.remove(i);
					--i;
				}
			}
			// Only the task's own request saves the data, and only on success.
			if( data != null )
				task.m_request.SaveData(data);
		}
		m_tasks.remove(task);
		// The task is removed first, so ProcessRequests has a free slot for the next request.
		AJMethodUtils.performSelector(this, "ProcessRequests");
	}
	/**
	 * Removes only the first queued match. A task that has already started keeps running and still
	 * reaches RequestFinished.
	 */
	public void CancelRequest(int requestID)
	{
		for(int i = 0; i < m_requests.size(); ++i)
		{
			Request request = m_requests.get(i);
			if(request.m_requestID == requestID)
			{
				m_requests.remove(i);
				break;
			}
		}
	}
	private void ProcessRequests()
	{
		// Walks the list in order from the start, and stops once MAX_TASK_NUM tasks are running.
		for(int i = 0; i < m_requests.size() && m_tasks.size() < MAX_TASK_NUM; ++i)
		{
			Request request = m_requests.get(i);
			// The URL check lets requests for the same URL share one download. They are all
			// answered together in RequestFinished.
			if(!request.m_isRequesting && !IsDownLoadURL(request.m_url))
			{
				HttpTask task = new HttpTask(request, request.m_url);
				request.m_isRequesting = true;
				task.execute(request.m_url);
				m_tasks.add(task);
			}
		}
	}
	private boolean IsDownLoadURL(String url)
	{
		for(int i = 0; i < m_requests.size(); ++i)
		{
			Request request = m_requests.get(i);
			if(request.m_isRequesting && request.m_url.equalsIgnoreCase(url))
				return true;
		}
		return false;
	}
	class HttpTask extends AsyncTask<String, Void, Object>
	{
		private Request m_request = null;
		private String m_url = null;
		
		public HttpTask(Request request, String url)
		{
			m_request = request;
			m_url = url;
		}
		
	    @Override  
	    protected void onPostExecute(Object result)
	    {  
	    	// AsyncTask runs onPostExecute on the UI thread, so the request and task lists change
	    	// there while doInBackground runs on a worker thread.
	    	AJURLService.this.RequestFinished(this, result);
	        return; 
	    }
	    @Override  
		protected Object doInBackground(String... params) 
	    {  
	        InputStream inputStream = null;  
	        HttpURLConnection conn = null;
	        String urlStr = params[0];  
	        Object result = null;
	        try {  
	            URL url = new URL(urlStr);  
	            conn = (HttpURLConnection)url.openConnection();  
	            conn.setDoInput(true);  
	            conn.connect();  
	            inputStream = conn.getInputStream();
	            if( m_request.IsImageRequest() )
	            {
	            	Bitmap bmp = BitmapFactory.decodeStream(inputStream);
		            inputStream.close();
		            // A non-zero image type gets rounded corners through
		            // AJTools.GetRoundedCornerBitmap with 12.0f. A failed decode leaves result
		            // null.
		            if(bmp != null && ((ImageRequest)m_request).m_imageType != 0)
		            	bmp = AJTools.GetRoundedCornerBitmap(bmp, 12.0f);
		            result = bmp;
	            }
	            else
	            {
	            	int length = conn.getContentLength();
	            	ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
	            	byte[] readBuf = new byte[4096];
	            	// a single read may return only part of the content
	            	int offset = 0;
	            	// A length of -1 means unknown, so the loop reads until end of stream. With a
	            	// length of 10000, it reads 4096, 4096 and 1808 bytes.
	            	while(length < 0 || offset < length)
	            	{
	            		int toRead = readBuf.length;
	            		if(length >= 0 && length - offset < toRead)
	            			toRead = length - offset;
	            		int readBytes = inputStream.read(readBuf, 0, toRead);
	            		if(readBytes < 0)
	            			break;
	            		dataStream.write(readBuf, 0, readBytes);
	            		offset += readBytes;
	            	}
	            	inputStream.close();
	            	result = dataStream.toByteArray();
	            }
	        }  
	        catch(Exception e) 
	        {  
	            // Any failure leaves result null, which RequestFinished counts as a failed
	            // attempt. The connection is let go with its stream.
	            e.printStackTrace();
	            if (conn != null)
	            	conn.disconnect();
	        }
			return result;
		}  
	}
	private static class Request
	{
		public int m_requestID = -1;
		public String m_url = null;
		public boolean m_isRequesting = false;
		public long m_id = -1;
		public int m_numFailedTimes = 0;

		/**
		 * The base hooks do nothing. IsImageRequest defaults to true, so HttpTask decodes a Bitmap
		 * unless a subclass overrides it.
		 */
		public void SaveData(Object data) {}
		public boolean IsImageRequest(){return true;}
		public void RequestFinished(Object data){}
	}
	private static class ImageRequest extends Request
	{
		public IImageRequestCallBack m_cb = null;
		public int m_imageType = 0;
		
		@Override
		public void RequestFinished(Object data) {
			// data is null only after the final failed attempt, because earlier failures never
			// reach this call.
			if (data == null)
				m_cb.DownloadImageFailed();
			else
				m_cb.DownloadImageSuccess((Bitmap) data);
		}
		@Override
		public void SaveData(Object data) {
			// Always stored in AJImageCache under the URL. The card and memory-map copies need an
			// id of 0 or more.
			AJImageCache.GetInstance().StoreImage(m_url, (Bitmap)data);
			if (m_id >= 0) {
				AJImageTools.saveBitmapInSDCard((Bitmap)data,m_id,m_imageType);
				// The memory copy follows the card, so TIME_INTERVAL does not hand out an older one.
				GetInstance().SaveBitmapCache((Bitmap)data, m_id, m_imageType);
			}
		}
	}
	private static class XMLRequest extends Request
	{
		public IXmlRequestCallBack m_cb = null;
		public int m_extraData = 0;
		@Override
		public void RequestFinished(Object data) {
			// A null callback is ignored. After the final failure, data is null and is passed on
			// as null bytes.
			if (m_cb != null)
				m_cb.RequestFinished((byte[])data, m_extraData);
		}
		@Override
		public void SaveData(Object data) {
			if (m_id >= 0)
				AJImageTools.SaveConfigFile(m_id, (byte[]) data);
		}
		@Override
		public boolean IsImageRequest() {return false;}
	}
	public String GetMd5String(byte[] data)
	{
		// null data gives the empty string.
		if( data == null )
			return "";
		String md5Str = "";
		byte[] md5 = AJAuthPackInterface.Md5HashBuffer(data);
		// Each digest byte becomes two lowercase hex digits through %02x.
		for( int i = 0; i < md5.length; ++ i )
		{
			String s = String.format("%02x", md5[i]);
			if(s.length() < 2) 
				md5Str += "0";
			md5Str += s;
		}
		return md5Str;
	}
	public int RequestXML(String url, long id, String md5, IXmlRequestCallBack cb, int extraData)
	{
		// When the cached bytes for this id have an MD5 equal to md5 (ignoring case), the callback
		// gets them at once and -1 is returned. Otherwise a download is queued and its ID is
		// returned.
		byte[] data = AJImageTools.GetConfigFileData(id);
		boolean useCacheFile = false;
		if( data != null )
		{
			String fileMd5 = GetMd5String(data);
			if( fileMd5.equalsIgnoreCase(md5) )
				useCacheFile = true;
		}
		int requestID = -1;
		if( !useCacheFile )
		{
			XMLRequest request = new XMLRequest();
			request.m_url = url;
			request.m_isRequesting = false;
			request.m_cb = cb;
			request.m_requestID = s_requestID++;
			request.m_id = id;
			request.m_extraData = extraData;
			m_requests.add(request);
			ProcessRequests();
			requestID = request.m_requestID;
		}
		else
			cb.RequestFinished(data, extraData);
		return requestID;
	}
}
