/*
 * Keeps downloaded images and config XML as files on local storage and fetches icons over HTTP in
 * the background. Paths are resolved lazily: the first file lookup runs InitSavePaths, which picks
 * the storage root and creates the directories. Downloads run on a shared pool of worker threads,
 * where they decode, optionally round, and write the image to disk. They then hop to the main
 * thread to fill AJImageCache and call the caller back, so UI work in the callbacks always runs on
 * the main thread.
 */
package com.welvaRen.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.welvaRen.AppleJuice;
import com.welvaRen.ui.common.AJImageCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片与配置文件的本地缓存，以及图标的异步下载。
 * Files live under appleJuice/ on the SD card, or in the app's cache directory when no card is
 * mounted: image/<id>_<type>.png, config/<id>.xml and, for type 3 (blog screenshot),
 * blog/<id>.jpeg. Image types: 0 user head (id = uin), 1 game icon (id = game id), 3 screenshot.
 */
public class AJImageTools {
	private static final String TAG = "AJImageTools";
	private static final int BLOG_IMAGE_TYPE = 3;
	/**
	 * At most three downloads run at once; further requests wait in the executor's queue until a
	 * thread frees up.
	 */
	private static final int MAX_DOWNLOAD_THREADS = 3;

	// 微博截图保存目录，文件名为<gameID>.jpeg
	public static String BLOGICONPATH = null;
	private static String s_imagePath = null;
	private static String s_configPath = null;

	private static AJImageTools sInstance = null;

	// Daemon threads, so pending downloads never keep the process alive.
	private static ExecutorService s_executor = Executors.newFixedThreadPool(MAX_DOWNLOAD_THREADS,
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "AJImageTools");
					t.setDaemon(true);
					return t;
				}
			});

	/**
	 * Bound to the main looper, so Download's cache writes and callbacks run on the UI thread
	 * whichever thread created this object.
	 */
	private Handler m_mainHandler = new Handler(Looper.getMainLooper());

	public static AJImageTools getInstance() {
		if (sInstance == null) {
			sInstance = new AJImageTools();
		}
		return sInstance;
	}

	/**
	 * 初始化图片的存储路径
	 */
	public static void InitSavePaths() {
		File root;
		// With a mounted card the root is on shared external storage; otherwise it is the SDK
		// context's private cache directory, so AppleJuice must already hold a context here.
		if (AJTools.hasSDCard()) {
			root = new File(Environment.getExternalStorageDirectory(), "appleJuice");
		} else {
			Context context = AppleJuice.GetInstance().GetContext();
			root = new File(context.getCacheDir(), "appleJuice");
		}
		s_imagePath = root.getPath() + "/image";
		s_configPath = root.getPath() + "/config";
		BLOGICONPATH = root.getPath() + "/blog";
		// mkdirs just returns false for a directory that already exists, so running this again
		// leaves existing files in place.
		new File(s_imagePath).mkdirs();
		new File(s_configPath).mkdirs();
		new File(BLOGICONPATH).mkdirs();
	}

	private static File GetImageFile(long id, int type) {
		// Only s_imagePath is tested, but InitSavePaths sets all three paths together. Example: id
		// 42 with type 1 gives image/42_1.png, and with type 3 gives blog/42.jpeg.
		if (s_imagePath == null)
			InitSavePaths();
		if (type == BLOG_IMAGE_TYPE)
			return new File(BLOGICONPATH + "/" + id + ".jpeg");
		return new File(s_imagePath + "/" + id + "_" + type + ".png");
	}

	private static File GetConfigFile(long id) {
		if (s_configPath == null)
			InitSavePaths();
		return new File(s_configPath + "/" + id + ".xml");
	}

	/**
	 * 缓存文件，不存在时为null
	 */
	public static File GetCacheFile(long id, int type) {
		File file = GetImageFile(id, type);
		// Returns null instead of a File that does not exist, so callers test the result rather
		// than calling exists().
		return file.exists() ? file : null;
	}

	/**
	 * 读取本地缓存的图片，没有时为null
	 */
	public static Bitmap loadDataInSDCard(long id, int type) {
		File file = GetCacheFile(id, type);
		if (file == null)
			return null;
		// decodeFile also returns null when the file exists but cannot be decoded.
		return BitmapFactory.decodeFile(file.getPath());
	}

	public static void saveBitmapInSDCard(Bitmap bitmap, long id, int type) {
		// Quality 100; PNG encoding ignores quality, so the value only matters for type 3
		// screenshots.
		saveBitmapInSDCard(bitmap, id, type, 100);
	}

	/**
	 * 保存图片到本地，截图(type 3)以quality存为JPEG，其余存为PNG
	 */
	public static void saveBitmapInSDCard(Bitmap bitmap, long id, int type, int quality) {
		if (bitmap == null)
			return;
		File file = GetImageFile(id, type);
		// Recreates the directory in case it was removed after InitSavePaths ran.
		file.getParentFile().mkdirs();
		// 先写临时文件再改名，读取方不会读到写了一半的图片
		File tmp = new File(file.getPath() + ".tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			Bitmap.CompressFormat format = (type == BLOG_IMAGE_TYPE) ? Bitmap.CompressFormat.JPEG
					: Bitmap.CompressFormat.PNG;
			bitmap.compress(format, quality, out);
			out.flush();
		} catch (Exception e) {
			Log.w(TAG, "save image failed:" + file.getPath());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		tmp.renameTo(file);
	}

	/**
	 * 保存下载的配置文件
	 */
	public static void SaveConfigFile(long id, byte[] data) {
		if (data == null)
			return;
		File file = GetConfigFile(id);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			// Overwrites any earlier config for the id; unlike images, it is written in place
			// without a temporary file.
			out = new FileOutputStream(file);
			out.write(data);
		} catch (Exception e) {
			Log.w(TAG, "save config failed:" + file.getPath());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 读取配置文件，没有时为null
	 */
	public static byte[] GetConfigFileData(long id) {
		File file = GetConfigFile(id);
		// A missing file gives null, while an existing empty file gives a zero-length array.
		if (!file.exists())
			return null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			return ReadAll(in);
		} catch (Exception e) {
			Log.w(TAG, "read config failed:" + file.getPath());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Reads 4096-byte chunks until end of stream and leaves closing the stream to the caller.
	 */
	private static byte[] ReadAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int read;
		while ((read = in.read(buf)) != -1) {
			data.write(buf, 0, read);
		}
		return data.toByteArray();
	}

	/**
	 * 本地图片：先查内存缓存(以url为键)，再查本地文件(id, type)；都没有时为null
	 */
	public static Bitmap getLocalBitmapImage(String url, long id, byte type) {
		Bitmap bitmap = null;
		// A null url skips the memory cache both for lookup and for storing, so only the file is
		// consulted.
		if (url != null)
			bitmap = AJImageCache.GetInstance().FetchImage(url);
		if (bitmap == null) {
			bitmap = loadDataInSDCard(id, type);
			// A file hit is put into the memory cache, so the next lookup with the same url avoids
			// decoding from disk.
			if (bitmap != null && url != null)
				AJImageCache.GetInstance().StoreImage(url, bitmap);
		}
		return bitmap;
	}

	/**
	 * 异步下载图片 img.getTag() 并显示到 img.getImageView()
	 * The URL stays in inFlight (may be null) until the download ends. The bitmap goes into
	 * AJImageCache under the URL and, for an id above 0, into the local cache as (id, type).
	 * It is shown only if the holder still carries the same URL.
	 */
	public void download(final AJImage img, final ArrayList<String> inFlight) {
		final String url = img.getTag();
		if (url == null)
			return;
		// The URL is added here and removed in the main-thread callback, so it stays listed from
		// now until the bitmap, or null, arrives.
		if (inFlight != null)
			inFlight.add(url);
		Download(url, img.getId(), img.getType(), new ImageReady() {
			public void Finished(Bitmap bitmap) {
				if (inFlight != null)
					inFlight.remove(url);
				// The tag is read again because it may have changed during the download; a holder
				// that now carries another URL keeps its current image.
				if (bitmap != null && url.equals(img.getTag()) && img.getImageView() != null)
					img.getImageView().setImageBitmap(bitmap);
			}
		});
	}

	/**
	 * 异步下载游戏图标并显示
	 */
	public void download(final ImageView imageView, String url, int gameId) {
		if (url == null)
			return;
		// Type 1 stores the result as a game icon under gameId and rounds its corners; there is no
		// tag check, so the view always receives the bitmap.
		Download(url, gameId, 1, new ImageReady() {
			public void Finished(Bitmap bitmap) {
				if (bitmap != null && imageView != null)
					imageView.setImageBitmap(bitmap);
			}
		});
	}

	private interface ImageReady {
		void Finished(Bitmap bitmap);
	}

	/**
	 * Fetches on a worker thread, saves the file there, then stores the bitmap in AJImageCache
	 * and calls back on the main thread; a failed download calls back with null. Like
	 * AJURLService, every type but 0 gets rounded corners.
	 */
	private void Download(final String url, final long id, final int type, final ImageReady ready) {
		// Everything in this run() is off the main thread: network, decoding, rounding and the
		// file write.
		s_executor.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// The same timeout applies separately to connecting and to each read.
					conn.setConnectTimeout(AJGlobalInfo.netTimeOut);
					conn.setReadTimeout(AJGlobalInfo.netTimeOut);
					conn.setDoInput(true);
					InputStream in = conn.getInputStream();
					byte[] data = ReadAll(in);
					in.close();
					conn.disconnect();
					// Data that is not a decodable image gives null, which skips rounding and
					// saving and reaches the callback as null.
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap != null && type != 0)
						bitmap = AJTools.GetRoundedCornerBitmap(bitmap, 12.0f);
					// Images with an id of 0 or below are still shown and memory-cached, but never
					// written to disk.
					if (bitmap != null && id > 0)
						saveBitmapInSDCard(bitmap, id, type);
				} catch (Exception e) {
					Log.w(TAG, "download failed:" + url);
				}
				final Bitmap result = bitmap;
				// The cache store runs before the callback on the same main-thread pass, so code
				// in the callback already finds the bitmap in AJImageCache.
				m_mainHandler.post(new Runnable() {
					public void run() {
						if (result != null)
							AJImageCache.GetInstance().StoreImage(url, result);
						ready.Finished(result);
					}
				});
			}
		});
	}
}
