/*
 * Implements that contract by closing screens through ActivityManagerImpl, then passing the same
 * map to the injected storage service's saveStateMap.
 */
package com.bradaria.sdkplay.activity

import com.bradaria.newsdkplay.services.LocalStorageService

class SdkActivityManagerProxy(private val localStorageService: LocalStorageService) : SdkActivityManager {
    override fun finishAllActivity(map: Map<String, Any>) {
        ActivityManagerImpl.finishAllActivity()
        localStorageService.saveStateMap(map)
    }
}
