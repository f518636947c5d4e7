/*
 * Reports that a guest-binding flow was cancelled.
 */
package com.bradaria.newsdkplay.app

interface BindGuestCallback {
    fun cancel()
}
