/*
 * Receives the player's answer to the first privacy-policy prompt.
 */
package com.bradaria.newsdkplay.app

interface FirstPrivacyPolicyCallBack {
    fun agree()
    fun refuse()
}
