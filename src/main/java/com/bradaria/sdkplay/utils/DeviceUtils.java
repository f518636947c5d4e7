/*
 * Device and display helpers: a persistent device identifier, the current IP and MAC, screen size,
 * density and status-bar height, unit conversions and a storage path builder. getDeviceToken works
 * with ConfigUtils and CommonUtils.MD5 to derive the identifier once and reuse it across launches.
 * Screen width and height, status-bar height and the device id are cached in static fields.
 */
package com.bradaria.sdkplay.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.bradaria.newsdkplay.app.SDKServicesManager;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

/**
 * 设备相关辅助类
 * 
 */
public class DeviceUtils {
	// 设备号缓存到配置中
	private static final String KEY_DEVICE_ID = "DEVICE_UUID";

	// 暂存设备号
	private static String deviceId;

	// 缓存的屏幕宽高
	private static int sScreenWidth;

	private static int sScreenHeight;

	/**
	 * -1 marks "not yet found", and getStatusBarHeight returns it unchanged when the system dimen
	 * cannot be resolved.
	 */
	private static int sStatusBarHeight = -1;

	/**
	 * dp转换为像素,四舍五入取整
	 * 
	 * @param ctx
	 * @param dpValue
	 * @return
	 */

	public static int dp2px(Context ctx, float dpValue) {
		// applyDimension multiplies by the display density, then the result is rounded: 10.3 dp at
		// density 2.0 is 20.6, returned as 21.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, ctx.getApplicationContext().getResources()
						.getDisplayMetrics()));
	}

	/**
	 * 获取设备唯一标识，首次生成后缓存到配置中
	 * 
	 * @return
	 */
	public static String getDeviceToken(Context ctx) {
		// Lookup order is the in-memory copy, then the stored config value, and only then a
		// freshly built one.
		if (deviceId != null && !"".equals(deviceId))
			return deviceId;
		deviceId = ConfigUtils.getConfig().getPropertyAsString(KEY_DEVICE_ID,
				"");
		if (TextUtils.isEmpty(deviceId)) {
			try {
				// Each identifier source sits in its own try, so a missing permission or service
				// drops only that piece. The pieces are joined in a fixed order: device id, SIM
				// serial, Wi-Fi MAC, Android ID, build serial.
				deviceId = "";
				TelephonyManager tm = (TelephonyManager) ctx
						.getSystemService(Context.TELEPHONY_SERVICE);
				try {
					String device = tm.getDeviceId();
					deviceId += TextUtils.isEmpty(device) ? "" : device;
				} catch (Exception e) {
				}
				try {
					String simSerial = tm.getSimSerialNumber();
					deviceId += TextUtils.isEmpty(simSerial) ? "" : simSerial;
				} catch (Exception e) {
				}
				try {
					WifiManager wifi = (WifiManager) ctx
							.getSystemService(Context.WIFI_SERVICE);
					String mac = wifi.getConnectionInfo().getMacAddress();
					deviceId += TextUtils.isEmpty(mac) ? "" : mac;
				} catch (Exception e) {
				}
				try {
					String androidId = Settings.Secure.getString(
							ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
					deviceId += TextUtils.isEmpty(androidId) ? "" : androidId;
				} catch (Exception e) {
				}
				deviceId += TextUtils.isEmpty(Build.SERIAL) ? "" : Build.SERIAL;
			} catch (Exception e) {
			}
			// 确保deviceId不为空
			if (TextUtils.isEmpty(deviceId)) {
				// When every source came back empty, a random UUID plus the current time is used
				// instead, so the hash input is never empty.
				deviceId = UUID.randomUUID().toString() + "-"
						+ System.currentTimeMillis();
			}
			// Hashing gives a fixed 32-hex-character token whatever the raw length. Storing it
			// means the same token comes back on later launches without reading the hardware
			// sources again.
			deviceId = CommonUtils.MD5(deviceId);
			ConfigUtils.getConfig().setProperty(KEY_DEVICE_ID, deviceId);
		}
		return deviceId;
	}

	public static String getIPAddress(android.content.Context context) {
		String ip = "";
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if ((info != null) && info.isConnected()) {
			// On mobile data, the first non-loopback IPv4 address of any interface is returned,
			// and on Wi-Fi the address comes from WifiInfo. Any other network type, or no
			// connection, yields "".
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				try {
					for (Enumeration<NetworkInterface> en = NetworkInterface
							.getNetworkInterfaces(); en.hasMoreElements();) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf
								.getInetAddresses(); enumIpAddr
								.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress()
									&& inetAddress instanceof Inet4Address) {
								return inetAddress.getHostAddress();
							}
						}
					}
				} catch (SocketException ex) {
					ex.printStackTrace();
				}
			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();

				// getIpAddress packs the address lowest byte first, which intIP2StringIP unpacks.
				ip = intIP2StringIP(wifiInfo.getIpAddress());
			}
		}
		return ip;
	}

	public static String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) SDKServicesManager.getInstance()
				.initService().getActivity()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 获取手机型号。
	 * 
	 * @return 当前手机型号的字符串。
	 */
	public static String getPhoneModel() {
		String model = Build.MODEL;
		if (model == null || model.equals("")) {
			model = "";
		}
		return model;
	}

	public static int getRingerMode() {
		return 0;
	}

	public static String getSavePath(String savePath, boolean createIfNotExists) {
		// The root is external storage when mounted, else the data directory, and it is made to
		// end in a separator.
		String path = (isSDCardExists() ? Environment
				.getExternalStorageDirectory().getAbsolutePath() : Environment
				.getDataDirectory().getAbsolutePath());
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}
		if (!TextUtils.isEmpty(savePath)) {
			// One leading separator is dropped so it is not doubled: "/game/logs" under the root
			// "/sdcard/" gives "/sdcard/game/logs/".
			if (savePath.startsWith(File.separator)) {
				path += savePath.substring(1);
			} else {
				path += savePath;
			}
			if (!path.endsWith(File.separator)) {
				path += File.separator;
			}
		}
		if (createIfNotExists) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return path;
	}

	public static float getScreenDensity(Context ctx) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) ctx.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getMetrics(metrics);
		return metrics.density;
	}

	public static int getScreenHeight(Context ctx) {
		// 0 means not yet measured, and the first reading is kept for the rest of the process.
		// getScreenWidth follows the same rule.
		if (sScreenHeight == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) ctx.getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(
					metrics);
			sScreenHeight = metrics.heightPixels;
		}
		return sScreenHeight;
	}

	public static int getScreenWidth(Context ctx) {
		if (sScreenWidth == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) ctx.getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(
					metrics);
			sScreenWidth = metrics.widthPixels;
		}
		return sScreenWidth;
	}

	/**
	 * 获取状态栏的高度，若获取失败返回-1
	 * 
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight(Context context) {
		// 获得状态栏高度
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			sStatusBarHeight = context.getResources().getDimensionPixelSize(
					resourceId);
		}
		return sStatusBarHeight;

	}

	/**
	 * 将int形式的IPv4地址转换为点分字符串
	 * 
	 * @param ipAddress
	 * @return
	 */
	public static String intIP2StringIP(int ipAddress) {
		// The lowest byte is read as the first octet: 0x0100A8C0 gives 192.168.0.1.
		return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
				+ ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
	}

	/**
	 * 判断是否存在外部存储设备
	 */
	public static boolean isSDCardExists() {
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return false;
		} else {
			return true;
		}
	}

	public static int px2dp(Context ctx, float pxValue) {
		final float scale = ctx.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		// This is the inverse of dp2px with the same rounding: 21 px at density 2.0 is 10.5,
		// returned as 11.
		return Math.round(pxValue / scale);
	}

	public static int sp2px(Context ctx, float spValue) {
		final float fontScale = ctx.getResources().getDisplayMetrics().scaledDensity;
		// scaledDensity includes the user's font-size setting: 14 sp at a scale of 3.0 is 42 px.
		return Math.round(spValue * fontScale);
	}
}
