/*
 * Result of a holiday check: HolidayResult, or code and message.
 */
package com.bradaria.newsdkplay.app

import com.bradaria.newsdkplay.services.HolidayResult

interface HolidayCheckCallback {
    fun success(holidayResult: HolidayResult)
    fun fail(code: String, msg: String)
}
