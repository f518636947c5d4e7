/*
 * Names of the newer anti-addiction service's calls: auth, check, heartbeats.
 */
package com.bradaria.newsdkplay.services

enum class AntiAddictionServiceNewApi {
    RealNameAuth, CheckRealNameAuth, Heartbeats
}
