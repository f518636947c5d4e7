/*
 * Turns the tips dialog's confirmation into the real-name form. The screen to launch from comes
 * from the init service, and the user id comes from the login service; both are reached through
 * SDKServicesManager.instance.
 */
package com.bradaria.newsdkplay.services

import android.content.Intent
import com.bradaria.newsdkplay.app.AntiAddictionTipsCallBack
import com.bradaria.newsdkplay.app.SDKServicesManager
import com.bradaria.sdkplay.activity.RealnameAuthActivity
import com.bradaria.sdkplay.open.callback.Callback

/**
 * Confirming the anti-addiction tips opens RealnameAuthActivity for the logged-in user.
 */
class AntiAddictionTipsCallBackImpl(@Suppress("UNUSED_PARAMETER") statusCallback: Callback) : AntiAddictionTipsCallBack {
    override fun confirm() {
        val manager = SDKServicesManager.instance
        // The !! throws when the init service holds no activity, so confirm needs an initialised
        // SDK.
        val activity = manager.initService().getActivity()!!
        val intent = Intent(activity, RealnameAuthActivity::class.java)
        // The user id travels with the intent as its "user_id" extra.
        intent.putExtra("user_id", manager.loginService().getUserId())
        activity.startActivity(intent)
    }
}
