/*
 * Reports a failure to the app: closes the loading dialog, maps the exception to an error code and
 * message, logs them, and hands them to the login callback from the handler's login state.
 */
package com.bradaria.newsdkplay.app

import android.util.Log

import com.bradaria.sdkplay.view.LoadingDialog

internal class InitServicesExceptionRunnable(
    private val handler: InitServicesExceptionHandler,
    private val ex: Exception
) :
    Runnable {
    override fun run() {
        LoadingDialog.close()

        // Map the exception to an error code and message for the login callback
        var code: String
        var msg: String
        // toString starts with the class name, so "java.net.UnknownHostException: x" gets the
        // unknown-host code.
        if (ex.toString().contains("java.net.UnknownHostException")) {
            code = handler.manager.initService().UNKNOWN_HOST_EXCEPTION
            msg = "网络连接不可用"
        } else if (ex.toString().contains(
                "org.json.JSONException"
            )
        ) {
            code = handler.manager.initService().JSON_EXCEPTION
            msg = "解析错误"
        } else {
            code = handler.manager.initService().UNKNOWN_ERROR
            msg = ex.toString()
        }

        Log.w(
            code,
            msg
        )
        val loginCallback = handler.loginServiceState.loginCallback
        // With no callback set, the failure is only logged.
        if (null != loginCallback) {
            loginCallback.fail(code, msg)
        }
    }
}
