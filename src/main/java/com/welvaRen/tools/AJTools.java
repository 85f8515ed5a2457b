/*
 * A collection of static helpers whose only shared state is the cached screen size. Resource ids
 * are resolved by reflection on the host game's R class named in AJGlobalInfo.game_R_className.
 * Several device queries use the context held by AppleJuice, so they need that context to be set.
 * The bitmap helpers do not modify their input.
 */
package com.welvaRen.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.welvaRen.AppleJuice;

import java.io.File;
import java.util.List;

/**
 * Static helpers shared by the SDK: resources by name, toasts, preferences, device state,
 * install intents and bitmap work.
 */
public class AJTools {
	private static final String TAG = "AJTools";

	/**
	 * Screen size in pixels, 0 until GetScreenWidth / GetScreenHeight has measured it.
	 */
	public static int s_screenWidth = 0;
	public static int s_screenHeight = 0;

	/**
	 * 通过反射获取资源id
	 * Reads the static int field name of the class rClass$type, e.g. com.tencent.shell.R$drawable.
	 * Returns -1 when the class or the field is unknown.
	 */
	public static int reflectResouce(String rClass, String type, String name) {
		try {
			// Nested R classes compile to Outer$inner, so type "id" looks up <rClass>$id;
			// getInt(null) works because those fields are static.
			Class<?> cls = Class.forName(rClass + "$" + type);
			return cls.getField(name).getInt(null);
		} catch (Exception e) {
			Log.w(TAG, "can't find resource:" + type + "/" + name);
			// A missing class and a missing field both end here, so -1 stands for either.
			return -1;
		}
	}

	/**
	 * These three wrappers differ only in the nested class name searched in the host game's R
	 * class.
	 */
	public static int GetIDByName(String name) {
		return reflectResouce(AJGlobalInfo.game_R_className, "id", name);
	}

	public static int GetLayoutByName(String name) {
		return reflectResouce(AJGlobalInfo.game_R_className, "layout", name);
	}

	public static int GetDrawableByName(String name) {
		return reflectResouce(AJGlobalInfo.game_R_className, "drawable", name);
	}

	// 提示框
	public static Toast makeText(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	/**
	 * 保存信息
	 * Writes one String into the SharedPreferences file fileName.
	 */
	public static void saveInfo(Context context, String fileName, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// commit writes synchronously, blocking the calling thread until the file is saved.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 读取信息
	 * Null when the key was never saved.
	 */
	public static String readInfo(Context context, String fileName, String key) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getString(key, null);
	}

	/**
	 * 检查网络是否可用
	 * Uses the SDK's context; false before AppleJuice.Initialized.
	 */
	public static boolean IsNetworkAvailable() {
		Context context = AppleJuice.GetInstance().GetContext();
		// A null context before initialization reads as no network rather than throwing.
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// An active network that is still connecting counts as unavailable.
		return info != null && info.isConnected();
	}

	// 是否有SD卡
	public static boolean hasSDCard() {
		// Only a mounted, writable card counts; a read-only mount reports a different state.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// 检查apk文件是否存在
	public static boolean checkApkIsExist(Context context, String apkPath) {
		File file = new File(apkPath);
		// A zero-length file counts as missing.
		return file.exists() && file.length() > 0;
	}

	// 安装apk
	public static void installApp(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type routes the file URI to the system package installer.
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK is required when the context is not an Activity, for example the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// 卸载应用
	public static void unstallApp(Context context, String packageName) {
		// ACTION_DELETE with a package: URI asks the system to uninstall; the user still has to
		// confirm.
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 判断应用是否已安装
	 * The name is matched against the label of every installed app; with isPackageName true it
	 * may also be a package name. Returns "installed", or "" when nothing matches.
	 */
	public static String isInstalledApp(Context context, String name, boolean isPackageName) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (PackageInfo info : packages) {
			// For each package, the package name is tried first when allowed, then the label; the
			// first match ends the scan. Example: name "Foo" with isPackageName false matches an
			// app labelled Foo, whatever its package name.
			if (isPackageName && info.packageName.equals(name)) {
				return "installed";
			}
			if (info.applicationInfo != null
					&& pm.getApplicationLabel(info.applicationInfo).toString().equals(name)) {
				return "installed";
			}
		}
		return "";
	}

	public static float GetDensity(Activity activity) {
		// Pixels per dp, for example 1.5 on a 240 dpi screen.
		return activity.getResources().getDisplayMetrics().density;
	}

	/**
	 * The activity's display, or the SDK context's metrics when no activity is shown yet.
	 */
	private static DisplayMetrics GetDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills dm from the window's display; without an activity, dm is replaced by
		// the resources' own metrics object.
		if (activity != null) {
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		} else {
			dm = AppleJuice.GetInstance().GetContext().getResources().getDisplayMetrics();
		}
		return dm;
	}

	// 屏幕宽度，同时保存在s_screenWidth
	public static int GetScreenWidth(Activity activity) {
		// The cached field is refreshed on every call, so calling again after a rotation updates
		// it.
		s_screenWidth = GetDisplayMetrics(activity).widthPixels;
		return s_screenWidth;
	}

	// 屏幕高度，同时保存在s_screenHeight
	public static int GetScreenHeight(Activity activity) {
		s_screenHeight = GetDisplayMetrics(activity).heightPixels;
		return s_screenHeight;
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		// The output is ARGB_8888 so the cut corners can be transparent, whatever the source
		// format is.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// Clears to fully transparent, so only the rounded rectangle drawn next marks the pixels
		// that survive.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF424242);
		// Equal x and y radii give circular corners of roundPx pixels.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the rectangle was painted and uses its alpha
		// there, so the fill colour itself never shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 缩放并旋转图片
	 * The bitmap is scaled to newWidth x newHeight, then rotated by degrees, so a landscape
	 * screenshot given (display height, display width, 90) fills a portrait display.
	 */
	public static Drawable resizeImage(Bitmap bitmap, int newWidth, int newHeight, int degrees) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Example: a 480x800 bitmap with newWidth 800 and newHeight 480 scales by about 1.667 and
		// 0.6 to 800x480; rotating 90 degrees then gives 480x800.
		matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
		matrix.postRotate(degrees);
		// createBitmap sizes the result from the transformed bounds, so rotation swaps width and
		// height as in the example; filter true smooths the scaled pixels.
		Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return new BitmapDrawable(resized);
	}

	/**
	 * 横向平铺图片到指定宽度
	 */
	public static Bitmap createRepeater(int width, Bitmap src) {
		// The tile count rounds up so the last tile covers the remainder. Example: width 100 with
		// a 30 px tile gives count 4, drawn at 0, 30, 60 and 90, with the last one clipped to 10
		// px.
		int count = (width + src.getWidth() - 1) / src.getWidth();
		// getConfig can return null, for example for some decoded formats, so ARGB_8888 is the
		// fallback.
		Bitmap.Config config = src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888;
		Bitmap bitmap = Bitmap.createBitmap(width, src.getHeight(), config);
		Canvas canvas = new Canvas(bitmap);
		for (int idx = 0; idx < count; ++idx) {
			canvas.drawBitmap(src, idx * src.getWidth(), 0, null);
		}
		return bitmap;
	}

	// 应用版本号，取不到时为""
	public static String getAppVersionName() {
		Context context = AppleJuice.GetInstance().GetContext();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A null versionName falls through to "", just like a failed lookup.
			if (info.versionName != null)
				return info.versionName;
		} catch (Exception e) {
			Log.w(TAG, "can't get version name");
		}
		return "";
	}

	// SIM卡运营商，取不到时为""
	public static String GetSimProvider() {
		Context context = AppleJuice.GetInstance().GetContext();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String provider = null;
		if (tm != null) {
			try {
				provider = tm.getSimOperatorName();
			} catch (Exception e) {
				Log.w(TAG, "can't get sim provider");
			}
		}
		return provider != null ? provider : "";
	}

	// 当前网络类型名称，如WIFI、MOBILE；没有网络时为null
	public static String GetActiveNetWorkName() {
		Context context = AppleJuice.GetInstance().GetContext();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return null;
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null)
			return null;
		return info.getTypeName();
	}

	/**
	 * 相对时间描述
	 * The time since millis as text, e.g. "5分钟前"; a time in the future counts as now.
	 */
	public static String GetTimeDescription(long millis) {
		// Each step truncates by integer division, so 119 seconds reads 1分钟前 and 3599 seconds
		// reads 59分钟前.
		long seconds = (System.currentTimeMillis() - millis) / 1000;
		if (seconds < 60)
			return "刚刚";
		long minutes = seconds / 60;
		if (minutes < 60)
			return minutes + "分钟前";
		long hours = minutes / 60;
		if (hours < 24)
			return hours + "小时前";
		long days = hours / 24;
		if (days < 30)
			return days + "天前";
		// Months are counted as 30 days and years as 12 such months: 400 days gives 13 months,
		// shown as 1年前.
		long months = days / 30;
		if (months < 12)
			return months + "个月前";
		return (months / 12) + "年前";
	}
}
