package com.bradaria.newsdkplay.services

import com.bradaria.newsdkplay.app.NewRealNameAuthCallback

//新版的防沉迷參數格式(年齡、是否強制、userId、realName、idNumber、BS的AppId、BS的bizId、回傳的實名認證callback)
data class AntiAddictionNewConfig(
    var userAge: Int,
    var force: Boolean,
    var userId: String,
    var realName: String,
    var idNumber: String,
    var appId_BS: String,
    var bizId_BS: String,
    var newRealNameAuthCallback: NewRealNameAuthCallback?
)
