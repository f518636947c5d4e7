/*
 * Carries the holiday check's is_legal flag from holidayCheck to its callback.
 */
package com.bradaria.newsdkplay.services

data class HolidayResult(
    var isLegal: Boolean
)
