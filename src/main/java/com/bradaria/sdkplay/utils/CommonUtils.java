/*
 * Static helpers shared across the SDK: hashing, input-method and foreground checks, resource
 * lookup by name, simple text and date checks, a tap debouncer and a connectivity check. The
 * getResourceBy* wrappers all funnel into getResourceByType, so resources are resolved by name in
 * the host package at run time. isFastClick keeps the only mutable state, a static timestamp
 * shared by every caller.
 */
package com.bradaria.sdkplay.utils;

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

/**
 * 公共工具类
 * 
 */
public class CommonUtils {
	// 判定快速点击的最小间隔（毫秒）
	private static final long MIN_CLICK_SPACE = 500;
	/**
	 * This starts at class-load time, so a call within 500 ms of the class first being used
	 * already counts as a fast click.
	 */
	private static long clickTime = System.currentTimeMillis();

	/**
	 * Returns the lowercase 32-character hex MD5 of the string's UTF-8 bytes. Both checked
	 * exceptions are rethrown as RuntimeException.
	 */
	public static String MD5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' }; // 用来将字节转换成 16 进制表示的字符
		try {
			byte[] btInput = s.getBytes("UTF-8");
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// byte0 is sign-extended before the shift, and the mask keeps only the high
				// nibble. 0xAB (-85) becomes 0xFFFFFFAB, >>> 4 gives 0x0FFFFFFA, and & 0xf gives
				// 0xA, so the pair written is 'a','b'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
	}

	/**
	 * 判断app是否处于前台
	 * 
	 * @param ctx
	 * @return true false
	 */
	public static boolean appIsForeground(Context ctx) {
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single topmost task is fetched. The app counts as foreground when that task's
		// base activity belongs to this package, compared case-insensitively.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		if (!ctx.getPackageName().equalsIgnoreCase(
				runningTaskInfos.get(0).baseActivity.getPackageName())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 关闭软键盘
	 * 
	 * @param needHideInputboard
	 * @return true false
	 */
	public static boolean closeInputboard(Activity needHideInputboard) {
		InputMethodManager imm = (InputMethodManager) needHideInputboard
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// Returns true only when the input method is active and the activity has a focused view
		// whose window token can be used to hide the keyboard.
		if (imm != null && imm.isActive()) {
			View focus = needHideInputboard.getCurrentFocus();
			if (focus != null) {
				imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
				return true;
			}
		}
		return false;
	}

	public static int getResourceByColor(Context ctx, String l_Name) {
		return getResourceByType(ctx, l_Name, "color");
	}

	public static int getResourceByDrawable(Context ctx, String l_Name) {
		return getResourceByType(ctx, l_Name, "drawable");
	}

	public static int getResourceById(Context ctx, String l_Name) {
		return getResourceByType(ctx, l_Name, "id");
	}

	public static int getResourceByLayout(Context ctx, String l_Name) {
		return getResourceByType(ctx, l_Name, "layout");
	}

	public static int getResourceByString(Context ctx, String l_Name) {
		return getResourceByType(ctx, l_Name, "string");
	}

	public static int getResourceByStyle(Context ctx, String l_Name) {
		return getResourceByType(ctx, l_Name, "style");
	}

	/**
	 * 根据资源名获取资源ID
	 * 
	 * @param ctx
	 * @param l_Name
	 * @param type
	 * @return 资源ID
	 */
	public static int getResourceByType(Context ctx, String l_Name, String type) {

		// getIdentifier returns 0 when no resource of that name and type exists in the host
		// package, so callers receive 0 rather than an exception.
		int Id = ctx.getResources().getIdentifier(l_Name, type,
				ctx.getPackageName());
		return Id;
	}

	/**
	 * 判断是否为中文
	 * 
	 * @param realName
	 * @return
	 */
	public static boolean isChineseText(String realName) {
		if (!TextUtils.isEmpty(realName)) {
			// The pattern is anchored at both ends, so find succeeds only when every character
			// lies in U+4E00 to U+9FA5: "张三" passes, "张3" fails.
			Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5]+$");
			Matcher matcher = pattern.matcher(realName);
			return matcher.find();
		}
		return false;
	}

	/**
	 * 判断两位日期大小：1 <= 2 ？ true : false;
	 * 
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static boolean isDate2Bigger(String str1, String str2) {
		// Returns true when str1 is on or before str2, with the same day counting as true. Returns
		// false when either string fails to parse as yyyy-MM-dd.
		boolean isBigger = false;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = null;
		Date date2 = null;
		try {
			date1 = format.parse(str1);
			date2 = format.parse(str2);
		} catch (ParseException e) {
			e.printStackTrace();
			return isBigger;
		}
		if (date1.getTime() > date2.getTime()) {
			isBigger = false;
		} else {
			if (date1.getTime() <= date2.getTime()) {
				isBigger = true;
			} else {
				isBigger = false;
			}
		}
		return isBigger;
	}

	/**
	 * 判断两位日期大小：1 > 2 ？ true : false;
	 * 
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static boolean isDateOneBigger(String str1, String str2) {
		// This is the strict comparison: true only when str1 is after str2, false for equal dates
		// or a parse failure.
		boolean isBigger = false;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = null;
		Date date2 = null;
		try {
			date1 = format.parse(str1);
			date2 = format.parse(str2);
		} catch (ParseException e) {
			e.printStackTrace();
			return isBigger;
		}
		if (date1.getTime() > date2.getTime()) {
			isBigger = true;
		} else if (date1.getTime() == date2.getTime()) {
			isBigger = false;
		} else {
			isBigger = false;
		}
		return isBigger;
	}

	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// Every call records its own time, even one judged fast. Taps at 1000, 1300 and 1700 ms
		// make the last two fast, while 1000 then 1600 ms makes the second not fast.
		if (time - clickTime < MIN_CLICK_SPACE) {
			clickTime = time;
			return true;
		}
		clickTime = time;
		return false;
	}

	/**
	 * 检测当前的网络状态。
	 * 
	 * @param context
	 *            ApplicationContext或ActivityContext。
	 * @return true代表有网络，false代表无网络。
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				return ni.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 粗略判断：检查用户输入的登陆账号时，该账号是用户名还是手机号码。
	 * 只要存在字母就认定是用户名。
	 * 
	 * @param userinfo
	 *            用户输入的登陆账号
	 * @return true,代表是用户名;false,代表是手机;
	 */
	public static boolean isUserName(String userinfo) {
		boolean flag = false;
		// A single letter anywhere marks a user name: "138abc" gives true and "13800000000" gives
		// false. Character.isLetter also accepts CJK ideographs, so Chinese input counts as a user
		// name.
		for (int i = 0; i < userinfo.length(); i++) {
			char eachChar = userinfo.charAt(i);
			if (Character.isLetter(eachChar)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
}
