/*
 * Holds one user's profile as plain get/set fields. The fields are filled either through the
 * individual setters or in bulk from a server JSON object by setProperty. setProperty uses the
 * SDK's current activity to resolve a localized guest nickname. On the paths it handles, it leaves
 * nickname non-empty by falling back to the account name, then that guest string, then a literal.
 * toString dumps a subset of the fields.
 */
package com.bradaria.sdkplay.open.info;

import android.content.Context;

import com.bradaria.newsdkplay.app.SDKServicesManager;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息描述类
 * 
 */
public class User {

	private String user_id;
	private String user_name;
	private String nickname;
	private String phone;
	private String pas;
	private int sex;
	private String avatar_url;
	private String description;
	private long lastLoginTime;
	private String third_id;
	private String user_type;

	/**
	 * 获取用户头像
	 * 
	 * @return
	 */
	public String getAvatarUrl() {
		return avatar_url;
	}

	/**
	 * 获取用户描述
	 * 
	 * @return
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 返回最后一次用户登录时间
	 * 
	 * @return
	 */
	public long getLastLoginTime() {
		return lastLoginTime;
	}

	/**
	 * 获取用户的昵称
	 * 
	 * @return
	 */
	public String getNickname() {
		return nickname;
	}

	public String getPas() {
		return pas;
	}

	/**
	 * 获取手机号
	 * 
	 * @return
	 */
	public String getPhone() {
		return phone;
	}

	public int getSex() {
		return sex;
	}

	/**
	 * 获取第三方平台id
	 * 
	 * @return
	 */
	public String getThirdId() {
		return third_id;
	}

	/**
	 * 用户Id
	 * 
	 * @return
	 */
	public String getUserId() {
		return user_id;
	}

	/**
	 * 用户帐号
	 * 
	 * @return
	 */
	public String getUserName() {
		return user_name;
	}

	/**
	 * 返回用户类型
	 * 
	 * @return
	 */
	public String getUserType() {
		return user_type;
	}

	public void setAvatarUrl(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPas(String pas) {
		this.pas = pas;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Keys that are absent or JSON null become "" for every field except nickname, which takes the
	 * guest text instead. sex, lastLoginTime, third_id and pas are never touched here. The guest
	 * text is resolved before the null check, so the SDK service and its activity must be
	 * available even when root is null.
	 */
	public void setProperty(JSONObject root) {
		// 游客默认昵称
		Context activity = SDKServicesManager.getInstance().initService().getActivity();
		String touristNickname = activity.getResources().getString(
				CommonUtils.getResourceByString(activity,
						"bradaria_text_tourist_login"));
		if (root == null)
			return;
		try {
			this.user_id = root.isNull("userId") ? "" : root
					.getString("userId");
			this.nickname = root.isNull("nickName") ? touristNickname : root
					.getString("nickName");
			this.phone = root.isNull("phone") ? "" : root.getString("phone");
			this.avatar_url = root.isNull("avatorUrl") ? "" : root
					.getString("avatorUrl");
			this.description = root.isNull("description") ? "" : root
					.getString("description");
			this.user_type = root.isNull("userType") ? "" : root
					.getString("userType");
			this.user_name = root.isNull("userName") ? "" : root
					.getString("userName");
			// An explicitly empty nickName falls through a chain: {"nickName":"","userName":"amy"}
			// yields "amy". With userName also empty it yields the guest text, or "tourist" if
			// that resource string is empty.
			if ("".equals(nickname)) {
				if (!"".equals(user_name)) {
					nickname = user_name;
				} else {
					nickname = touristNickname;
					if (StringUtils.isNullOrEmpty(touristNickname))
						nickname = "tourist";
				}
			}
		} catch (JSONException e) {
			// Fields assigned before the failing key keep their parsed values, and the same
			// nickname fallback is applied to whatever was set.
			if ("".equals(nickname)) {
				if (!"".equals(user_name)) {
					nickname = user_name;
				} else {
					nickname = touristNickname;
					if (StringUtils.isNullOrEmpty(touristNickname))
						nickname = "tourist";
				}
			}
		}
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setThirdId(String third_id) {
		this.third_id = third_id;
	}

	public void setUserId(String user_id) {
		this.user_id = user_id;
	}

	public void setUserName(String user_name) {
		this.user_name = user_name;
	}

	/**
	 * @param user_type
	 *            the user_type to set
	 */
	public void setUserType(String user_type) {
		this.user_type = user_type;
	}

	@Override
	public String toString() {
		// Labels and values are joined with no separators, and userName, sex, pas, third_id and
		// lastLoginTime are left out.
		return "user_id:" + user_id + "nickname:" + nickname + "phone:"
				+ phone + "avatar_url:" + avatar_url + "description:"
				+ description + "user_type:" + user_type;
	}
}
