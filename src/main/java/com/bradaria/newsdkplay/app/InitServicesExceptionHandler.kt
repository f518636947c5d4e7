/*
 * Forwards an exception to the UI thread of the activity held by the init service, wrapped with
 * this handler in an InitServicesExceptionRunnable.
 */
package com.bradaria.newsdkplay.app

import com.bradaria.newsdkplay.services.LoginServiceState

class InitServicesExceptionHandler(
    val manager: SDKServicesManager,
    val loginServiceState: LoginServiceState
) : ExceptionHandler {
    override fun handle(ex: Exception) {
        // The !! throws NullPointerException when no activity is held.
        manager.initService().getActivity()!!.runOnUiThread(
            InitServicesExceptionRunnable(this, ex)
        )
    }
}
