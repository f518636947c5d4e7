package com.bradaria.newsdkplay.services

import com.bradaria.newsdkplay.app.RealNameAuthCallback

//管理防沉迷的參數格式(年齡、是否強制、回傳的實名認證callback)
data class AntiAddictionConfig(
    var userAge: Int,
    var forced: Boolean,
    var authCallback: RealNameAuthCallback?
)
