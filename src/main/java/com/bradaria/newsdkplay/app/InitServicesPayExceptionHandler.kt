/*
 * Handles payment exceptions by posting an InitServicesPayExceptionRunnable onto the UI thread of
 * the init service's activity.
 */
package com.bradaria.newsdkplay.app

class InitServicesPayExceptionHandler(val manager: SDKServicesManager) : PayExceptionHandler {
    override fun handle(ex: Exception) {
        manager.initService().getActivity()!!.runOnUiThread(
            InitServicesPayExceptionRunnable(this, ex)
        )
    }
}
