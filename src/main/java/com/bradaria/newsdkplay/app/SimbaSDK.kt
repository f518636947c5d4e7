/*
 * Exposes the shared SDKServicesManager to apps only through its SimbaSdkAPI interface.
 */
package com.bradaria.newsdkplay.app

class SimbaSDK {
    companion object {
        private val sdkServicesManager: SDKServicesManager = SDKServicesManager.instance
        @JvmStatic
        val simbaSdkAPI: SimbaSdkAPI = sdkServicesManager
    }
}
