/*
 * Static helpers for the anti-addiction module: MD5 hex digests, foreground and network checks,
 * soft-keyboard hiding, resource-ID lookup by name and type, string tests, yyyy-MM-dd date
 * comparisons and a click throttle. The helpers are independent, except the click throttle, whose
 * last-click time is static and shared by every caller in the process.
 */
package com.bradaria.antiaddiction.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
	/**
	 * Starts at class-load time, so a call to isFastClick() within 500 ms of the class loading
	 * already counts as fast.
	 */
	private static long clickTime = System.currentTimeMillis();//记录上次点击的时间
	private static final long MIN_CLICK_SPACE = 500;//两次点击间隔不能少于500ms

	public static String MD5(String data) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		// Emits two lowercase hex digits per byte, 32 characters for the 16-byte digest; b & 0xFF
		// turns a signed byte such as -1 into 255 ("ff"), and values below 16 get a leading zero,
		// e.g. 10 becomes "0a".
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10) {
				hex.append("0");
			}
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	public static boolean appIsForeground(Context context) {
		final ActivityManager activityManager =
				(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = null;
		if (activityManager != null) {
			// Only the most recent task is requested; the package of its base activity is
			// compared, ignoring case, with this app's package.
			runningTaskInfos = activityManager.getRunningTasks(1);
		}

		if (runningTaskInfos != null) {
			return context.getPackageName().equalsIgnoreCase(
					runningTaskInfos.get(0).baseActivity.getPackageName());
		} else {
			return false;
		}
	}


	public static boolean closeInputboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().
				getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns true only when the input method is active and some view holds focus; the flag 0
		// passes no hide options.
		if (imm != null && imm.isActive()) {//隐藏软键盘
			View v = activity.getCurrentFocus();
			if (v != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//hide
				return true;
			}
		}
		return false;
	}


	/**
	 * 通过color资源字段获取资源ID
	 */
	public static int getResourceByColor(Context context, String resName) {
		return getResourceByType(context, resName, "color");
	}

	/**
	 * 通过drawable资源字段获取资源ID
	 */
	public static int getResourceByDrawable(Context context, String resName) {
		return getResourceByType(context, resName, "drawable");
	}

	/**
	 * 通过id资源字段获取资源ID
	 */
	public static int getResourceById(Context context, String resName) {
		return getResourceByType(context, resName, "id");
	}

	/**
	 * 通过layout资源字段获取资源ID
	 */
	public static int getResourceByLayout(Context context, String resName) {
		return getResourceByType(context, resName, "layout");
	}

	/**
	 * 通过String资源字段获取资源ID
	 */
	public static int getResourceByString(Context context, String resName) {
		return getResourceByType(context, resName, "string");
	}

	/**
	 * 通过Style资源字段获取资源ID
	 */
	public static int getResourceByStyle(Context context, String resName) {
		return getResourceByType(context, resName, "style");
	}


	/**
	 * 通过不同的资源字段获取资源ID
	 *
	 * @param context  :context
	 * @param resName  : 资源字段值
	 * @param resField : 资源字段
	 */
	public static int getResourceByType(Context context, String resName, String resField) {
		// getIdentifier searches this app's package and returns 0 when nothing matches, e.g.
		// ("app_name", "string") resolves R.string.app_name.
		return context.getResources()
				.getIdentifier(resName, resField, context.getPackageName());
	}

	/**
	 * @Info: 判断这个字符串是否纯汉字
	 */
	public static boolean isChineseText(String str) {
		if (!TextUtils.isEmpty(str)) {
			// With ^ and $ anchoring, find() needs every character to lie in U+4E00 to U+9FA5.
			// Null or empty input gives false.
			Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5]+$");
			Matcher matcher = pattern.matcher(str);
			if (matcher.find()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @Info: 判断字符串中是否有字母
	 */
	public static boolean isUserName(String name) {
		// Character.isLetter also accepts Chinese ideographs and other non-Latin letters, so any
		// such character returns true; an empty name returns false.
		for (int i = 0; i < name.length(); i++) {
			if (Character.isLetter(name.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return 判断网络是否链接
	 */

	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only the active network is checked; no active network gives false.
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 判断时间大小
	 */
	public static boolean isDateOneBigger(String DATE1, String DATE2) {
		// Only the leading yyyy-MM-dd part is read; DateFormat.parse(String) ignores trailing text
		// such as a time.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date dt1 = null;
		Date dt2 = null;
		try {
			dt1 = simpleDateFormat.parse(DATE1);
			dt2 = simpleDateFormat.parse(DATE2);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		// True only when DATE1 is strictly later, so equal dates give false. An unparseable date
		// is logged and gives false.
		if (dt1.getTime() > dt2.getTime()) {
			return true;
		} else if (dt1.getTime() < dt2.getTime()) {
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 判断时间大小
	 */
	public static boolean isDate2Bigger(String DATE1, String DATE2) {
		// A parse failure returns this initial false.
		boolean isBigger = false;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date dt1 = null;
		Date dt2 = null;
		try {
			dt1 = simpleDateFormat.parse(DATE1);
			dt2 = simpleDateFormat.parse(DATE2);
		} catch (ParseException e) {
			e.printStackTrace();
			return isBigger;
		}
		// True when DATE1 is earlier than or equal to DATE2, so equal dates give true, unlike
		// isDateOneBigger.
		if (dt1.getTime() <= dt2.getTime()) {
			isBigger = true;
		} else if (dt1.getTime() <= dt2.getTime()) {
			isBigger = true;
		}
		return isBigger;
	}

	/**
	 * 判断两次点击的间隔，如果小于500ms，认为是多次无效点击
	 */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		long timeD = time - clickTime;
		// clickTime is updated on every call, fast or not, so each call is measured from the one
		// before. E.g. for calls at 0, 300 and 900 ms, the 300 ms call returns true (gap 300) and
		// the 900 ms call returns false (gap 600).
		if (timeD < MIN_CLICK_SPACE) {
			clickTime = time;
			return true;// 返回true
		}
		clickTime = time;
		return false;
	}


}
