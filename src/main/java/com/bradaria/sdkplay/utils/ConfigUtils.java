/*
 * Wraps one private SharedPreferences file per name, reading and writing typed values with
 * caller-supplied defaults. Instances are cached in a static map, so repeated getConfig calls for
 * the same name share one object. The no-argument form uses the package name of the SDK's current
 * activity as the file name. Every setter commits immediately.
 */
package com.bradaria.sdkplay.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradaria.newsdkplay.app.SDKServicesManager;

import java.util.HashMap;

/**
 * 系统设置读写通用类。
 * 
 */
public class ConfigUtils {
	// SharePreference文件
	private SharedPreferences m_File;

	// 按名称（大写）缓存的配置对象。
	private static HashMap<String, ConfigUtils> S_CONFIGS = new HashMap<String, ConfigUtils>();

	/**
	 * 创建一个ConfigUtils对象。
	 * 
	 * @param name
	 *            SharePreference对象的文件名。
	 */
	public ConfigUtils(String name) {
		// The file is opened through the SDK's activity, so SDKServicesManager must already hold
		// one when the first instance for a name is built.
		m_File = SDKServicesManager.getInstance().initService().getActivity()
				.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static ConfigUtils getConfig() {
		String pkgName = SDKServicesManager.getInstance().initService()
				.getActivity().getPackageName();
		return getConfig(pkgName);
	}

	public static ConfigUtils getConfig(String name) {
		// The cache key is upper-cased but the file is opened with the name as given. After
		// getConfig("Prefs"), a later getConfig("PREFS") returns the same object, backed by the
		// file "Prefs".
		String key = name.toUpperCase();
		if (S_CONFIGS.containsKey(key)) {
			return S_CONFIGS.get(key);
		} else {
			ConfigUtils configFile = new ConfigUtils(name);
			S_CONFIGS.put(key, configFile);
			return configFile;
		}
	}

	/**
	 * 获取配置项属性值。
	 * 
	 * @param key
	 *            配置项健。
	 * @param defValue
	 *            默认值。
	 * @return 该配置项的值，如果不存在则返回默认值。
	 */
	public boolean getPropertyAsBool(String key, boolean defValue) {
		return m_File.getBoolean(key, defValue);
	}

	public float getPropertyAsFloat(String key, float defValue) {
		return m_File.getFloat(key, defValue);
	}

	public int getPropertyAsInt(String key, int defValue) {
		return m_File.getInt(key, defValue);
	}

	public long getPropertyAsLong(String key, long defValue) {
		return m_File.getLong(key, defValue);
	}

	/**
	 * 获取配置项属性值。
	 * 
	 * @param key
	 *            配置项健。
	 * @param defValue
	 *            默认值。
	 * @return 该配置项的值，如果不存在则返回默认值。
	 */
	public String getPropertyAsString(String key, String defValue) {
		return m_File.getString(key, defValue);
	}

	public void setProperty(String key, float value) {
		// commit writes synchronously, so the value is persisted by the time the setter returns.
		// The same holds for every setProperty overload.
		SharedPreferences.Editor editor = m_File.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * 设置一个int值的配置项。
	 * 
	 * @param key
	 *            配置项健。
	 * @param value
	 *            配置项值。
	 */
	public void setProperty(String key, int value) {
		SharedPreferences.Editor editor = m_File.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void setProperty(String key, long value) {
		SharedPreferences.Editor editor = m_File.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void setProperty(String key, String value) {
		SharedPreferences.Editor editor = m_File.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 设置一个boolean值的配置项。
	 * 
	 * @param key
	 *            配置项健。
	 * @param value
	 *            配置项值。
	 */
	public void setProperty(String key, boolean value) {
		SharedPreferences.Editor editor = m_File.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
