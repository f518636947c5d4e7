/*
 * Declares one operation that ends all screens and takes a map of string-keyed values.
 */
package com.bradaria.sdkplay.activity

interface SdkActivityManager {

    /**
     * 关闭所有界面
     */
    fun finishAllActivity(map: Map<String, Any>)

}
