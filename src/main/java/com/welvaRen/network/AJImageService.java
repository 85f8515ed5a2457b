/*
 * Downloads images over HTTP for callers, at most three at a time, and keeps the results in
 * memory, in AJImageCache by URL, and on the SD card for requests with a non-negative id.
 * RequestImage queues an ImageRequest, and ProcessRequests starts an HttpTask for each queued URL
 * not already being fetched. The task fetches and decodes off the main thread; RequestFinished
 * then answers every queued request with the same URL, stores the bitmap and starts waiting
 * requests. The TIME_INTERVAL strategy answers from cached files younger than three days without
 * downloading.
 */
package com.welvaRen.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJMethodUtils;
import com.welvaRen.ui.common.AJImageCache;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class AJImageService
{

	private static final int MAX_TASK_NUM = 3;
	/**
	 * Three days in milliseconds is 259,200,000, which still fits in int arithmetic before it is
	 * widened to long.
	 */
	private static final long MAX_EXPIRE_TIME = 3 * 24 * 60 * 60 * 1000;
	private Vector<HttpTask> m_tasks = new Vector<HttpTask>();
	private Vector<ImageRequest> m_imageRequests = new Vector<ImageRequest>();
	private static AJImageService sInstance = null;
	/**
	 * Shared counter for request ids, starting at 0 and rising by one per request.
	 */
	private static int s_requestID = 0;
	private HashMap<String, Bitmap> m_cacheBitmapMap =new HashMap<String, Bitmap>();

	private Bitmap GetBitmapCache(long id, int imageType)
	{
		
		// The key joins id and type, e.g. id 42 and type 3 give "id42ImageType3".
		String strCacheName = "id"+id + "ImageType" + imageType;

		return m_cacheBitmapMap.get(strCacheName);
	}

	private void SaveBitmapCache(Bitmap bmp, long id, int imageType)
	{
      
		String strCacheName = "id"+id + "ImageType" + imageType;

		m_cacheBitmapMap.put(strCacheName, bmp);
	}

	public enum UpdateStrategy
	{
		FORCE_UPDATE, TIME_INTERVAL, FROMCACHE
	}

	public static AJImageService GetInstance()
	{

		if (sInstance == null)
		{
			sInstance = new AJImageService();
		}
		return sInstance;
	}

	private static class ImageRequest
	{
		public int m_requestID;
		public String m_url;
		public boolean m_isRequesting;
		public IImageRequestCallBack m_cb;
		public long m_id;
		public int m_imageType;

		public ImageRequest()
		{
			m_requestID = -1;
			m_url = null;
			m_isRequesting = false;
			m_cb = null;
			m_id = -1;
			m_imageType = 0;
		}

	}

	public int RequestImage(String strURL, long id, int imageType,
			IImageRequestCallBack cb)
	{
		ImageRequest request = new ImageRequest();
		request.m_url = strURL;
		request.m_isRequesting = false;
		request.m_cb = cb;
		request.m_requestID = s_requestID++;
		request.m_id = id;
		request.m_imageType = imageType;
		m_imageRequests.add(request);
		ProcessRequests();
		return request.m_requestID;
	}

	public Bitmap GetCacheBitmap(long id, int imageType)
	{
		Bitmap bmp = null;
		do
		{
			// Reads only the SD-card copy; the in-memory map is filled on a hit but is not checked
			// first.
			bmp = AJImageTools.loadDataInSDCard(id, imageType);
			if (bmp == null)
			{
				break;
			}
			SaveBitmapCache(bmp, id, imageType);

		} while (false);

		return bmp;
	}

	public int RequestImage(String strURL, IImageRequestCallBack cb)
	{
		// An id of -1 keeps the downloaded bitmap out of the SD card and out of the id-keyed
		// memory map.
		return RequestImage(strURL, -1, 0, cb);
	}

	private boolean isCacheFileExpired(File cacheFile)
	{
		boolean bRet = true;
		do
		{
			try
			{
				// File.lastModified returns 0 for a missing file, so such a file counts as
				// expired; any exception does too.
				long lastModifyTime = cacheFile.lastModified();
				long curTime = (new Date()).getTime();
				if (curTime - lastModifyTime > MAX_EXPIRE_TIME)
				{
					bRet = true;
				}
				else
				{
					bRet = false;
				}

			}
			catch (Exception e)
			{
				bRet = true;
			}
		} while (false);
		return bRet;
	}

	public int RequestImage(String strURL, long id, int imageType,
			UpdateStrategy strategy, IImageRequestCallBack cb)
	{
		int iRet = -1;
		do
		{
			// FROMCACHE matches neither branch, so nothing is requested, the callback is not
			// called, and -1 is returned.
			if (strategy == UpdateStrategy.FORCE_UPDATE)
			{
				iRet = RequestImage(strURL, cb);
			}
			else if (strategy == UpdateStrategy.TIME_INTERVAL)
			{

				File cacheFile = AJImageTools.GetCacheFile(id, imageType);

				// The memory map is tried before the SD card; a hit in either stores the bitmap
				// under the URL and calls back at once.
				if (cacheFile != null && !isCacheFileExpired(cacheFile))
				{
					// bitmap file exist and not expire
					Bitmap bmp = GetBitmapCache(id, imageType);
					if (bmp == null)
					{
						bmp = AJImageTools.loadDataInSDCard(id, imageType);
					}
					if (bmp != null)
					{
						// cached bitmap
						AJImageCache.GetInstance().StoreImage(strURL, bmp);
						cb.DownloadImageSuccess(bmp);
						// -1 tells the caller there is no queued request to cancel, because the
						// callback has already run.
						iRet = -1;
						break;
					}
				}
				iRet = RequestImage(strURL, id, imageType, cb);
			}

		} while (false);
		return iRet;
	}

	private void RequestFinished(HttpTask task, Bitmap bmp)
	{
		for (int i = 0; i < m_imageRequests.size(); i++)
		{
			ImageRequest request = m_imageRequests.get(i);

			// Matching is by URL, ignoring case, so one download answers every queued request for
			// that URL, including requests that never started a task. i is stepped back after each
			// removal so the next entry is not skipped.
			if (request.m_url.equalsIgnoreCase(task.m_url))
			{
				if (request.m_cb != null)
				{
					if (bmp == null)
					{
						request.m_cb.DownloadImageFailed();
					}
					else
					{
						request.m_cb.DownloadImageSuccess(bmp);
					}
				}
				m_imageRequests.remove(i);
				i--;
			}
		}

		if (bmp != null)
		{
			// downloaded image file and save in cache
			AJImageCache.GetInstance().StoreImage(task.m_url, bmp);

			// Only the id and type of the request that started the task are used for the SD card
			// and memory copies.
			if (task.m_imageRequest.m_id >= 0)
			{
				AJImageTools.saveBitmapInSDCard(bmp, task.m_imageRequest.m_id,
						task.m_imageRequest.m_imageType);
				SaveBitmapCache(bmp, task.m_imageRequest.m_id, task.m_imageRequest.m_imageType);
			}
		}

		m_tasks.remove(task);
		// Removing the task first frees a slot; ProcessRequests is then invoked by name through
		// AJMethodUtils to start waiting requests.
		AJMethodUtils.performSelector(this, "ProcessRequests");
	}

	public void CancelRequest(int requestID)
	{
		for (int i = 0; i < m_imageRequests.size(); i++)
		{
			ImageRequest request = m_imageRequests.get(i);

			// Only the queue entry is removed and its callback is never called; a download already
			// started for it keeps running, and its result still reaches other requests with the
			// same URL.
			if (request.m_requestID == requestID)
			{
				m_imageRequests.remove(i);
				break;
			}
		}
	}

	private void ProcessRequests()
	{
		// Stops once three tasks are running. Example: with A, A, B queued and no tasks running, a
		// task starts for the first A, the second A is skipped because its URL is being fetched,
		// and B starts, leaving two tasks.
		for (int i = 0; i < m_imageRequests.size()
				&& m_tasks.size() < MAX_TASK_NUM; i++)
		{
			ImageRequest request = m_imageRequests.get(i);
			if (request.m_isRequesting || IsDownLoadURL(request.m_url))
			{
				continue;
			}
			HttpTask task = new HttpTask(request, request.m_url);

			// The flag is set before the loop moves on, so IsDownLoadURL sees this URL as in
			// progress for later requests in the same pass.
			request.m_isRequesting = true;
			task.execute(request.m_url);
			m_tasks.add(task);
		}
	}

	private boolean IsDownLoadURL(String strURL)
	{

		boolean bRet = false;
		do
		{
			for (int i = 0; i < m_imageRequests.size(); i++)
			{
				ImageRequest request = m_imageRequests.get(i);

				// Only requests that have started a task count; URLs are compared ignoring case.
				if (request.m_isRequesting
						&& request.m_url.equalsIgnoreCase(strURL))
				{
					bRet = true;
					break;
				}
			}

		} while (false);
		return bRet;
	}

	class HttpTask extends AsyncTask<String, Void, Bitmap>
	{
		private ImageRequest m_imageRequest;
		private String m_url;

		public HttpTask(ImageRequest imageRequest, String strURL)
		{
			m_imageRequest = null;
			m_imageRequest = imageRequest;
			m_url = null;
			m_url = strURL;
		}

		/**
		 * AsyncTask runs this on the main thread, so the request and task lists are changed there.
		 */
		@Override
		protected void onPostExecute(Bitmap result)
		{
			AJImageService.this.RequestFinished(this, result);
		}

		@Override
		protected Bitmap doInBackground(String... params)
		{

			String strURL = params[0];
			Bitmap bmp = null;
			HttpURLConnection conn = null;
			try
			{
				URL url = new URL(strURL);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				// decodeStream returns null for data it cannot decode, and RequestFinished treats
				// that as a failure.
				bmp = BitmapFactory.decodeStream(is);

				is.close();

			}
			catch (Exception e)
			{
				bmp = null;
				// The connection is let go with its stream.
				if (conn != null)
					conn.disconnect();
			}
			return bmp;
		}

	}

}
