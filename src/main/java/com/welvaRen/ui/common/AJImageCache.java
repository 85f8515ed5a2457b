/*
 * Keeps decoded bitmaps in a process-wide map keyed by drawable name, created on first use through
 * GetInstance. LoadImage decodes a resource on a miss and stores it. Purge empties the map.
 */
package com.welvaRen.ui.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvaRen.AppleJuice;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

import java.util.HashMap;

/**
 * 图片资源的内存缓存
 */

public class AJImageCache {

	private static AJImageCache sInstance = null;

	private HashMap<String, Bitmap> m_imagesMap = null;

	public AJImageCache() {
		m_imagesMap = new HashMap<String, Bitmap>();
	}

	public static AJImageCache GetInstance() {
		if (sInstance == null) {
			sInstance = new AJImageCache();
		}
		return sInstance;
	}

	// 保存位图
	public void StoreImage(String name, Bitmap bm) {
		m_imagesMap.put(name, bm);
	}

	// 获取特定的name的位图
	public Bitmap FetchImage(String name) {
		return m_imagesMap.get(name);
	}

	// 加载图片，未缓存时从drawable资源中解码并缓存
	public Bitmap LoadImage(String name) {
		Bitmap bm = null;
		if (m_imagesMap.containsKey(name)) {
			bm = m_imagesMap.get(name);
		} else {

			// The name is turned into a resource id by reflection; -1 means no such drawable, and
			// null is returned.
			int imageID = AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", name);

			if (imageID != -1) {
				// Without an application context, null is returned and nothing is cached, so a
				// later call tries again.
				if(AppleJuice.GetInstance().GetContext()==null)
					return null;
				bm = BitmapFactory.decodeResource(AppleJuice.GetInstance().GetContext().getResources(), imageID);
				// A failed decode is not stored, so the next call retries the decode.
				if (bm != null) {
					m_imagesMap.put(name, bm);
				}
			} else {
				bm = null;
			}
		}

		return bm;
	}

	/**
	 * Returns the map itself, so changes made through it change the cache.
	 */
	public HashMap<String, Bitmap> getHashMap(){
		return m_imagesMap;
	}
   /*
    * 清除所有的图片缓存
    */
	public void Purge() {
		m_imagesMap.clear();
	}

}
