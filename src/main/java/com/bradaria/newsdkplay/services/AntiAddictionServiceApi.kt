/*
 * Keys of the older anti-addiction paths; RealnameVo looks each name up in urls.
 */
package com.bradaria.newsdkplay.services

enum class AntiAddictionServiceApi {
    RealNameAuth, RealNameAuthStatus, HolidayCheck
}
