/*
 * Declares one constant, Login, naming a TapTap service API.
 */
package com.bradaria.newsdkplay.services

enum class TapTapServiceApi {
    Login
}
