/*
 * Reports a payment failure on the UI thread: closes the loading dialog, maps the exception to an
 * error code and message, logs them, tells the pay service's callback, then finishes the pay
 * activity.
 */
package com.bradaria.newsdkplay.app

import android.util.Log

import com.bradaria.newsdkplay.activity.ActivityCollector
import com.bradaria.newsdkplay.activity.PayActivity
import com.bradaria.sdkplay.view.LoadingDialog

internal class InitServicesPayExceptionRunnable(
    private val handler: InitServicesPayExceptionHandler,
    private val ex: Exception
) : Runnable {
    override fun run() {
        LoadingDialog.close()

        // Map the exception to an error code and message for the pay callback
        var code: String
        var msg: String
        // An exception whose message holds another exception's toString, as the cause constructors
        // set it, matches too.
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

        Log.w(code, msg)
        val payCallback = handler.manager.payServiceNew().getPayCallback()
        if (null != payCallback) {
            payCallback.fail(code, msg)
        }
        // Runs even when no pay callback is set, so the pay screen closes either way.
        ActivityCollector.finishOneActivity(
            PayActivity::class.java.getName()
        )
    }
}
