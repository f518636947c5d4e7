/*
 * Receives the player's confirmation of the anti-addiction tips.
 */
package com.bradaria.newsdkplay.app

interface AntiAddictionTipsCallBack {
    fun confirm()
}
