/*
 * Keeps a list of remembered login accounts as an AES-encrypted JSON array. The primary copy lives
 * in the config store under one property. When the write-to-SD flag is set, the same ciphertext is
 * also mirrored to a file under external storage. Loading falls back to that file only when the
 * config copy decrypts to an empty string. checkoutUser and saveUsers rewrite the whole list on
 * each call, and doLoad rebuilds it from the stored text.
 */
package com.bradaria.sdkplay.utils;

import android.util.Log;

import com.bradaria.newsdkplay.app.SDKServicesManager;
import com.bradaria.sdkplay.open.info.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordUtils {

    private final static String USERS_FILE_NAME = "/icesimbaconfig.a";
    /**
     * This value is computed once, when the class is initialized, so the SDK service must already
     * hold an activity before any member here is first used. FileUtil.getSavePath drops its
     * leading separator and places it under the storage root.
     */
    private final static String USERS_DIR = "/Android/data/" + getPackageName() + "/bradaria";
    private final static String KEY_PROPERTY_USERS = "bradaria_users"; // 用户信息保存的KEY值

    public static void addOneUser(String name, String pas) {
        checkoutUser(name, pas);
    }

    /**
     * Any stored entry with this user name is replaced by a fresh one stamped with the current
     * time and an empty avatar URL. The new entry is appended at the end of the list, and the
     * whole list is saved back.
     */
    public static void checkoutUser(String username, String pas) {
        List<User> alreadyUsers = doLoad();
        for (int i = 0; i < alreadyUsers.size(); i++) {
            if (alreadyUsers.get(i).getUserName().equals(username)) {
                alreadyUsers.remove(i);
            }
        }
        User mUser = new User();
        mUser.setUserName(username);
        mUser.setPas(pas);
        mUser.setLastLoginTime(System.currentTimeMillis());
        mUser.setAvatarUrl("");
        alreadyUsers.add(mUser);

        saveUsers(alreadyUsers);
    }

    /**
     * 解密。
     */
    private static String decry(String secretString) {
        String pas = "";
        try {
            pas = AesUtils.decryptString(secretString);
        } catch (Exception e) {
        }
        return pas;
    }

    private static List<User> doLoad() {
        List<User> users = new ArrayList<User>();
        String secretString;
        secretString = decry(ConfigUtils.getConfig().getPropertyAsString(KEY_PROPERTY_USERS, ""));// 从配置文件中得到登录过的用户信息,是一个长字符串
        // The SD file is read only when the config copy is empty and the permission flag is on. A
        // non-empty config copy always takes precedence.
        if ("".equals(secretString) && (isPermission())) {
            secretString = FileUtil.loadFileFromSDCard(USERS_DIR, USERS_FILE_NAME);// 从SD卡文件中得到登录过的用户信息,是一个长字符串
            secretString = decry(secretString);
        }
        // Null comes from a missing or unreadable SD file and results in an empty list.
        if (secretString == null) {
            return users;
        }
        JSONArray jsonUsers;
        try {
            // Each element must carry username, password, lastlogintime and headurl. A missing key
            // throws JSONException, and the users parsed before that element are still returned.
            jsonUsers = new JSONArray(secretString);// 转化成JSONArray类型
            if (jsonUsers.length() > 0) {
                for (int i = 0; i < jsonUsers.length(); i++) {
                    JSONObject jsonObject = jsonUsers.getJSONObject(i);// 遍历
                    if (jsonObject != null) {
                        User mUser = new User();
                        if (!"".equals(mUser.getUserName()) && !"".equals(mUser.getPas())) {
                            mUser.setUserName(jsonObject.getString("username"));
                            mUser.setPas(jsonObject.getString("password"));
                            mUser.setLastLoginTime(jsonObject.getLong("lastlogintime"));
                            mUser.setAvatarUrl(jsonObject.getString("headurl"));
                            users.add(mUser);
                        }
                    }
                }
            }
            return users;
        } catch (JSONException e) {
            Log.e("Save File Exception", e.toString());
        }
        return users;
    }

    /**
     * 加密。
     */
    private static String encry(String pas) {
        String secretString = "";
        try {
            secretString = AesUtils.encryptString(pas);
        } catch (Exception e) {
        }
        return secretString;
    }

    /**
     * 获得当前登陆的用户ID。
     */
    public static String getLoginUserId() {
        // The stored login ID is AES-encrypted. A missing property and a failed decryption both
        // give an empty string.
        ConfigUtils configUtils = ConfigUtils.getConfig();
        String encryUserId = configUtils.getPropertyAsString("login_user_id", "");// 用户ID已进行AES加密
        String userId = "";
        try {
            userId = AesUtils.decryptString(encryUserId);// 对用户ID进行AES解密
        } catch (Exception e) {
        }
        return userId;
    }

    private static String getPackageName() {
        return SDKServicesManager.getInstance().initService()
                .getActivity().getPackageName();
    }

    /**
     * The flag defaults to false, so SD mirroring stays off until setPermission(true) is called.
     * It controls both reading and writing of the file.
     */
    public static boolean isPermission() {
        ConfigUtils config = ConfigUtils.getConfig();
        return config.getPropertyAsBool("write_to_sd_permission", false);

    }

    public static List<User> queryUsers() {
        return doLoad();
    }

    /**
     * Entries with an empty user name or password are left out of the saved JSON. A null list
     * writes nothing at all.
     */
    public static void saveUsers(List<User> users) {
        JSONArray usersArray = new JSONArray();// 保存了多个用户的信息
        JSONObject jsonPassword;
        if (users != null) {
            try {
                for (int i = 0; i < users.size(); i++) {
                    User mUser = users.get(i);
                    if (!"".equals(mUser.getUserName()) && !"".equals(mUser.getPas())) {
                        jsonPassword = new JSONObject();
                        jsonPassword.put("username", mUser.getUserName());
                        jsonPassword.put("password", mUser.getPas());
                        jsonPassword.put("lastlogintime", mUser.getLastLoginTime());// 保存登录过的用户的上次登录时间
                        jsonPassword.put("headurl", mUser.getAvatarUrl());
                        usersArray.put(jsonPassword);
                    }
                }
            } catch (JSONException e) {
                Log.e("Save File Exception", e.toString());
            }
            // The config copy is always written; the SD copy below holds the same encrypted text.
            ConfigUtils.getConfig().setProperty(KEY_PROPERTY_USERS,
                    encry(usersArray.toString()));
            if (isPermission()) {
                FileUtil.saveFileToSDCardCustomDir(encry(usersArray.toString()),
                        USERS_DIR,
                        USERS_FILE_NAME);
            }
        }
    }

    public static void setPermission(boolean permission) {
        ConfigUtils config = ConfigUtils.getConfig();
        config.setProperty("write_to_sd_permission", permission);
    }
}
