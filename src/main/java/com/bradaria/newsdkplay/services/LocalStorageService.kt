/*
 * Stores login state as a JSON string in the app's private SharedPreferences and builds
 * configuration objects from manifest meta-data. saveStateMap checks its keys against the
 * companion set, then saveLoginServiceState writes eleven LoginServiceState fields under
 * "loginServiceState" with Jackson. getLoginServiceState reads that JSON back one property at a
 * time through getLocalStorageProperty, and fills its other fields from meta-data flags and fixed
 * defaults. getConfig and the getters that read meta-data dereference the activity field with !!,
 * so those calls need a non-null Activity.
 */
package com.bradaria.newsdkplay.services

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import org.json.JSONObject
import java.util.HashMap

class LocalStorageService(private val activity: Activity?) {

    companion object {
        /**
         * The only key saveStateMap accepts; any other key makes it throw.
         */
        val keys = setOf("loginServiceState")
    }

    /**
     * Holds the preferences instance most recently opened by getConfig and is written only there.
     */
    private var sharedPreferences: SharedPreferences? = null

    /**
     * The activity is fixed per instance, so this cache holds at most one entry.
     */
    private val localConfig = HashMap<String, SharedPreferences>()

    // Preferences are cached per upper-cased package name.
    private fun getConfig(): SharedPreferences {
        val key = activity!!.packageName.uppercase()
        // On the first call this opens the file named by the package name as is, not upper-cased;
        // later calls return the cached instance.
        return if (!localConfig.containsKey(key)) {
            sharedPreferences = activity.getSharedPreferences(
                activity.packageName, Context.MODE_PRIVATE
            )
            localConfig[key] = sharedPreferences!!
            sharedPreferences!!
        } else localConfig[key]!!
    }

    private fun getLocalStorageProperty(property: String): String {
        var propertyVal = ""
        try {
            val loginServiceStateStr = getConfig().getString("loginServiceState", "")
            // A missing key yields the "" default, so nothing is parsed and the method returns "".
            if (loginServiceStateStr != "") {
                val localStorageState =
                    JSONObject(getConfig().getString("loginServiceState", "")!!)
                // A property that is absent throws, and the catch block turns that into "".
                // Non-string values are coerced, so a stored true comes back as "true".
                propertyVal = localStorageState.getString(property)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return propertyVal
    }

    private fun saveLoginServiceState(key: String, loginServiceState: LoginServiceState) {
        val mapper = jacksonObjectMapper()
        val stateMap = mutableMapOf<String, Any>()
        stateMap["userName"] = loginServiceState.userName
        stateMap["userPassword"] = loginServiceState.userPassword
        stateMap["sdkRefreshToken"] = loginServiceState.sdkRefreshToken
        stateMap["sdkAccessToken"] = loginServiceState.sdkAccessToken
        stateMap["sdkServiceTokens"] = loginServiceState.sdkServiceTokens
        stateMap["isThirdPartLogin"] = loginServiceState.isThirdPartLogin
        stateMap["loginSource"] = loginServiceState.loginSource
        stateMap["userId"] = loginServiceState.userId
        stateMap["deviceId"] = loginServiceState.deviceId
        stateMap["subject"] = loginServiceState.subject
        stateMap["showId"] = loginServiceState.showId

        // Produces one JSON object whose names match the properties getLoginServiceState asks for;
        // apply() writes asynchronously.
        val loginServiceStateJson: String = mapper.writeValueAsString(stateMap)
        getConfig().edit().putString(key, loginServiceStateJson).apply()
    }

    fun getAntiAddictionConfig(): AntiAddictionConfig {
        return AntiAddictionConfig(0, false, null)
    }

    fun getAntiAddictionNewConfig(): AntiAddictionNewConfig {
        return AntiAddictionNewConfig(
            -1,
            false,
            "",
            "",
            "",
            getMetaData(activity!!, "appId_bs"),
            getMetaDataAsString(activity, "bizId_bs"),
            null
        )
    }

    fun getLoginServiceState(): LoginServiceState {
        // Fields absent from storage come back as "". isThirdPartLogin is true only when the
        // stored text is exactly "true".
        return LoginServiceState(
            getLocalStorageProperty("userName"),
            getLocalStorageProperty("userPassword"),
            getLocalStorageProperty("sdkRefreshToken"),
            getLocalStorageProperty("sdkAccessToken"),
            getLocalStorageProperty("sdkServiceTokens"),
            getLocalStorageProperty("isThirdPartLogin") == "true",
            getLocalStorageProperty("loginSource"),
            getLocalStorageProperty("userId"),
            getLocalStorageProperty("deviceId"),
            getLocalStorageProperty("subject"),
            getLocalStorageProperty("showId"),
            "",
            "",
            false,
            false,
            false,
            false,
            false,
            getMetaDataAsBoolean(activity!!, "tourist_login"),
            getMetaDataAsBoolean(activity, "qq_login"),
            getMetaDataAsBoolean(activity, "wx_login"),
            getMetaDataAsBoolean(activity, "taptap_login"),
            null,
            null
        )
    }

    fun getMetaData(activity: Activity, name: String): String {
        return try {
            val packageManager = activity.packageManager
            val applicationInfo =
                packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            // A missing name makes getString return null, so !! throws and the catch block returns
            // "".
            applicationInfo.metaData.getString(name)!!
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getMetaDataAsBoolean(activity: Activity, name: String): Boolean {
        return try {
            val packageManager = activity.packageManager
            val applicationInfo =
                packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            // Bundle.getBoolean gives false for a missing name, so a missing flag and a failed
            // lookup both give false.
            applicationInfo.metaData.getBoolean(name)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    // Reads an integer meta-data value and returns it as text.
    fun getMetaDataAsString(activity: Activity, name: String): String {
        return try {
            val packageManager = activity.packageManager
            val applicationInfo =
                packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            // getInt gives 0 for a missing name, so that case returns "0". Only a thrown exception
            // gives "".
            applicationInfo.metaData.getInt(name).toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getPayConfigNew(): PayConfigNew {
        return PayConfigNew(
            null,
            getMetaDataAsBoolean(activity!!, "qq_pay"),
            getMetaDataAsBoolean(activity, "wx_pay"),
            null,
            null,
            "",
            "",
            "",
            0,
            "",
            "",
            ""
        )
    }

    fun getSDKConfig(): SDKConfig {
        return SDKConfig(
            null, "", "", "", "", "", "", false, true, "", false, false, "", "", "", null, null, false
        )
    }

    fun saveStateMap(map: Map<String, Any?>) {
        // Every key is checked before anything is written, so one bad key means nothing is saved.
        // An empty map passes and writes nothing.
        if (!map.keys.all { keys.contains(it) }) {
            throw IllegalArgumentException("The state type is not set.")
        }
        for ((key, value) in map) {
            // The cast throws if the value is null or is not a LoginServiceState.
            if (key == "loginServiceState") saveLoginServiceState(key, value as LoginServiceState)
        }
    }
}
