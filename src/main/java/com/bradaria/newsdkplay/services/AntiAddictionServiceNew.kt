/*
 * Runs real-name verification and anti-addiction age checks for a game SDK, and reports each
 * player's age through a NewRealNameAuthCallback. checkRealNameAuth asks the server for the
 * player's verification state. realNameAuth submits a name and ID number. Both derive an age in
 * one of two ways: from a server-issued Pi, read as base-26 and compared with server time, or from
 * the ID number against the device clock. AntiAddictionNewConfig holds the shared state (userId,
 * callback, userAge, force), so checkRealNameAuth must run before realNameAuth, which reads the
 * callback stored there. Each request goes through OkHttpWrapper inside runBlocking, which blocks
 * the calling thread, and each reply comes back as "statusCode&&body". A completed check also
 * starts a heartbeat chain that reschedules itself on the main looper, and pending accounts are
 * also checked through the separate *Old status and auth endpoints.
 */
package com.bradaria.newsdkplay.services

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.bradaria.antiaddiction.network.ApiRequest
import com.bradaria.antiaddiction.network.callback.Callback
import com.bradaria.antiaddiction.open.IceAntiAddictionTimer
import com.bradaria.antiaddiction.view.MessageDialog
import com.bradaria.newsdkplay.OkHttpWrapper
import com.bradaria.newsdkplay.app.AntiAddictionTipsCallBack
import com.bradaria.newsdkplay.app.NewRealNameAuthCallback
import com.bradaria.sdkplay.activity.ActivityManagerImpl
import com.bradaria.sdkplay.activity.RealnameAuthActivity
import com.bradaria.sdkplay.net.vo.RealnameVo
import com.bradaria.sdkplay.view.AntiAddictionTipsDialog
import com.bradaria.sdkplay.view.LoadingDialog
import kotlinx.coroutines.runBlocking
import okhttp3.Headers
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * 游戏防沉迷行为处理类
 */
class AntiAddictionServiceNew(
    baseUrl: String,
    urls: Map<String, String>,
    private val antiAddictionNewConfig: AntiAddictionNewConfig,
    private val initService: InitService,
    private val loginService: LoginService) : RemoteService(baseUrl, urls) {
    /**
     * Digit table for base-26 reading: "0"–"9" stand for 0–9 and "a"–"p" for 10–25. Only these
     * lowercase single characters match, so a character such as "A" or "q" finds no entry in
     * getCalculateBirthday.
     */
    private val str2Num: Map<String, Int> = linkedMapOf(
        "0" to 0, "1" to 1, "2" to 2, "3" to 3, "4" to 4,
        "5" to 5, "6" to 6, "7" to 7, "8" to 8, "9" to 9,
        "a" to 10, "b" to 11, "c" to 12, "d" to 13, "e" to 14,
        "f" to 15, "g" to 16, "h" to 17, "i" to 18, "j" to 19,
        "k" to 20, "l" to 21, "m" to 22, "n" to 23, "o" to 24,
        "p" to 25
    )

    /**
     * A single Handler on the main looper is shared by every heartbeat call, so
     * removeCallbacksAndMessages(null) in startHeartbeats can cancel a beat that an earlier call
     * scheduled. Runnables posted to it run on the UI thread.
     */
    private val heartbeatHandler = Handler(Looper.getMainLooper())

    /**
     * 递归计算次方
     * @param baseValue 底数
     * @param powValue 次方
     */
    private fun calPower(baseValue: Int, powValue: Int): Int{
        // Multiplies baseValue by itself powValue times through recursion, e.g. calPower(26, 2) =
        // 26 * 26 * 1 = 676. getCalculateBirthday only passes exponents from 5 down to 0, so the
        // zero case is always reached.
        return if(powValue == 0) 1 else baseValue * calPower(baseValue, powValue-1)
    }

    /**
     * 计算用户年龄
     * @param strNum 转换后的值
     */
    private fun calculateAge(strNum: String, newRealNameAuthCallback: NewRealNameAuthCallback) {
        // Age is measured against server time, not the device clock: the "time" field of the
        // syncTime reply is read as epoch milliseconds. The first eight characters of strNum must
        // be decimal digits in yyyyMMdd order. A shorter string makes substring throw, and only
        // JSONException is caught in this method.
        ApiRequest.syncTime(object : Callback<JSONObject>() {
            override fun onSucc(result: JSONObject) {
                try {
                    val timeStr = result.getString("time")
                    val timeLong = timeStr.toLong()
                    Log.i("syncTimeFromService", "onSucc time: $timeLong")
                    // The millisecond value is formatted and then parsed back with the same
                    // pattern in the default time zone. Year, month (moved from 0-based to
                    // 1-based) and day are then read in that zone.
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val timeStrNew: String = sdf.format(Date(timeLong))
                    val cal: Calendar = Calendar.getInstance()
                    cal.time = sdf.parse(timeStrNew)
                    val year = cal.get(Calendar.YEAR)
                    val month = cal.get(Calendar.MONTH) + 1
                    val day = cal.get(Calendar.DAY_OF_MONTH)
                    // Age is the difference in years, minus one if the birthday has not yet come
                    // this year. For birth digits ending 0615 and a server month of 6, day 14
                    // takes one off; day 15 keeps the full difference.
                    var age = year - strNum.substring(0, 4).toInt()
                    if (month < strNum.substring(4, 6).toInt()) {
                        age -=1
                    } else if(month == strNum.substring(4, 6).toInt()) {
                        if(day < strNum.substring(6, 8).toInt()) {
                            age -= 1
                        }
                    }
                    Log.w("realNameAuth", "RealNameAuth success and user birthday is: $age")

                    // The age goes into the shared config before success() fires, so getUserAge
                    // already returns it inside that callback.
                    antiAddictionNewConfig.userAge = age
                    newRealNameAuthCallback.success(age)


                    // getActivity() must be non-null here. Otherwise !! throws a
                    // NullPointerException, which the JSONException handler below does not catch.
                    // The timer is built and started on the UI thread, and only when
                    // anti-addiction is enabled.
                    initService.getActivity()!!.runOnUiThread(Runnable {
                        if (initService.isAntiAddictionEnablen()) {
                            val iceAntiAddictionTimer =
                                IceAntiAddictionTimer(
                                    initService.getActivity(),
                                    age
                                )
                            iceAntiAddictionTimer.start()
                        }
                    })

                    // Runs as soon as the timer Runnable is queued, not after the timer has
                    // started.
                    ActivityManagerImpl.finishAllActivity()
                } catch (e: JSONException) {
                    // A missing or malformed "time" field lands here and reports JSON_EXCEPTION
                    // together with the exception text.
                    e.printStackTrace()
                    Log.i("syncTimeFromService", "JSONException")
                    Log.w("realNameAuth", "RealNameAuth failed, exception: $e")
                    newRealNameAuthCallback.fail(
                        initService.JSON_EXCEPTION,
                        "实名认证失败：$e"
                    )
                }
            }

            // The server's failure code is passed to the caller's fail() unchanged.
            override fun onFailed(failureCode: String, failureMsg: String) {
                Log.i("syncTimeFromService", "onFailed: $failureMsg")
                Log.w("realNameAuth", "RealNameAuth failed, exception: $failureMsg")
                newRealNameAuthCallback.fail(
                    failureCode,
                    "实名认证失败：$failureMsg"
                )

            }

            // A lost connection during syncTime reports NETWORK_DISCONNECT instead of a server
            // code.
            override fun onNetworkDisconnect() {
                Log.i("syncTimeFromService", "onNetworkDisconnect")
                newRealNameAuthCallback.fail(
                    initService.NETWORK_DISCONNECT,
                    "实名认证失败：同步网络时间失败"
                )
            }
        })
    }

    /**
     * 查询旧版实名状态，未认证时提交旧版实名认证
     */
    @Throws(JsonProcessingException::class, InterruptedException::class)
    private fun checkRealNameAuthOld(userId: String, userName: String, idNum: String) {
        // Asks realnameStatus whether the user is verified on the separate status endpoint, and
        // calls realnameAuthOld to submit name and ID there only when "authed" is false. Every
        // outcome is only logged, so the caller learns nothing from this check. realnameStatus
        // blocks in runBlocking, so this method returns only after the status reply has been
        // handled.
        realnameStatus(userId, object : com.bradaria.sdkplay.open.callback.Callback {
            override fun succeed(jsonObject: JSONObject?) {
                try {
                    val authed: Boolean = jsonObject!!.getBoolean("authed")
                    val age: Int = jsonObject.getInt("age")
                    if (authed) {
                        Log.w("checkRealNameAuthOld", "CheckRealNameAuthOld success, age: $age")
                    } else {
                        Log.w("checkRealNameAuthOld", "CheckRealNameAuthOld success, authed: $authed")
                        realnameAuthOld(userId, userName, idNum)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Log.w("checkRealNameAuthOld", "CheckRealNameAuthOld exception, JSONException: $e")
                }
            }

            override fun failed(code: String, msg: String) {
                Log.w("checkRealNameAuthOld", "CheckRealNameAuthOld fail, msg: $msg")
            }
        })
    }

    /**
     * 旧版实名认证
     */
    private fun realnameAuthOld(userId: String, name: String, idNum: String) {
        // Submits name, ID number and user id through RealnameVo.auth. On failure, the listed
        // codes are swapped for fixed messages, any other code keeps the server text, and the
        // result is shown in a MessageDialog. On success, the status is fetched again only for
        // logging.
        RealnameVo.auth(
            name,
            idNum,
            userId,
            object : com.bradaria.sdkplay.open.callback.Callback {
                override fun failed(code: String, msg: String) {
                    var message = msg
                    when(code) {
                        "212000" -> message = "服务器实名认证失败，请检查网络或稍后重试！！"
                        "112001" -> message =  "用户不存在！"
                        "112002" -> message =  "输入的真实姓名格式错误！"
                        "112003" -> message =  "身份证号码格式错误！"
                        "112004" -> message =  "身份证号码已被使用！"
                        "112005" -> message =  "用户已认证！"
                        "112006" -> message =  "身份证和真实姓名不符！"
                        "112007" -> message =  "实名认证信息不符,实名认证失败！"
                    }
                    // The dialog uses InitService's activity, not one passed to this method.
                    MessageDialog.InitDialog(initService.getActivity(), message, false).show()
                    Log.w("checkRealNameAuthOld", "CheckRealNameAuthOld failed, code： $code" + "msg: $msg")
                }

                override fun succeed(obj: JSONObject) {
                    // This follow-up query changes no state and calls no callback; it only logs
                    // whether the account is now authed and its age.
                    RealnameVo.status(userId, object : com.bradaria.sdkplay.open.callback.Callback {
                        override fun succeed(obj: JSONObject) {
                            try {
                                val authed: Boolean = obj.getBoolean("authed")
                                val age: Int = obj.getInt("age")
                                if (authed) {
                                    Log.w("realNameAuthOld", "RealNameAuthOld success, age: $age")
                                } else {
                                    Log.w("realNameAuthOld", "RealNameAuthOld fail, authed: $authed")
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                Log.w("realNameAuthOld", "RealNameAuthOld exception, JSONException: $e")
                            }
                        }

                        override fun failed(code: String, msg: String) {
                            Log.w("checkRealNameAuthOld", "CheckRealNameAuthOld fail, msg: $msg")
                        }
                    })
                }
            }
        )
    }

    /**
     * Posts game id, secret and user id as JSON to a fixed status URL, blocking the calling thread
     * until the reply arrives. A "200" code passes the parsed "obj" to callback.succeed. Any other
     * code goes to callback.failed with that code and a fixed message.
     */
    @Throws(JsonProcessingException::class, InterruptedException::class)
    private fun realnameStatus(userId: String, callback: com.bradaria.sdkplay.open.callback.Callback) {
        // 旧sdk实名状态查询接口
        // 请求方式：POST

        val mapper = jacksonObjectMapper()
        val requestMap: MutableMap<String, Any?> = mutableMapOf(
            "game_id" to initService.getClientId(),
            "game_secret" to initService.getClientSecret(),
            "user_id" to userId
        )

        val requestStr = mapper.writeValueAsString(requestMap)

        val statusApi = "https://sdk.service.example/notoken/realname/auth/status"

        runBlocking {
            val resp = OkHttpWrapper().exchange(statusApi, "POST", requestStr, null)
            // The body is parsed only for a 200 answer. "obj" holds JSON as a string, so it is
            // parsed a second time.
            val statusResp by lazy { JSONObject(resp.split("&&")[1]) }
            val status by lazy { JSONObject(statusResp.getString("obj")) }
            if (resp.split("&&")[0] == "200")
                callback.succeed(status)
            else
                callback.failed(resp.split("&&")[0], "Get realnameStatus failed")
        }
    }

    // 根据身份证号获取年龄
    private fun getAge(idNum: String): Int {
        // Reads the birth date from fixed positions in the ID number: characters 6–9 give the
        // year, 10–11 the month and 12–13 the day. idNum must have at least 14 characters with
        // digits there, or substring or toInt throws. Today's date comes from the device clock in
        // GMT+8, unlike calculateAge, which uses server time.
        val year = idNum.substring(6, 10).toInt()
        val month = idNum.substring(10, 12).toInt()
        val day = idNum.substring(12, 14).toInt()

        val cal = Calendar.getInstance()
        cal.timeZone = TimeZone.getTimeZone("GMT+8:00")
        val yearNow = cal[Calendar.YEAR]
        val monthNow = cal[Calendar.MONTH] + 1
        val dayNow = cal[Calendar.DAY_OF_MONTH]

        // && binds tighter than ||. With a birth month of 7 and day 3 against today's month 7 and
        // day 2, the day is later, so the result is yearNow - year - 1. On day 3 the result is
        // yearNow - year.
        return if (month > monthNow || month == monthNow && day > dayNow) yearNow - year - 1  else yearNow - year
    }


    // 防沉迷心跳
    private fun startHeartbeats(userId: String) {
        // The id is saved first because the rescheduled Runnable reads
        // antiAddictionNewConfig.userId when it fires. If a later checkRealNameAuth stores a
        // different id, the next beat sends that one.
        antiAddictionNewConfig.userId = userId

        // 按服务端返回的间隔（分钟）定时发送心跳
        val mapper = jacksonObjectMapper()
        // The body carries only the client id as appId and the user id as platformId. The request
        // is sent with null headers.
        val requestMap: Map<String, Any?> = mapOf("appId" to initService.getClientId(), "platformId" to antiAddictionNewConfig.userId)

        val requestStr = mapper.writeValueAsString(requestMap)


        // runBlocking blocks whichever thread calls this method. When the scheduled Runnable calls
        // it again, that thread is the main thread.
        runBlocking {
            try {
                val heartAPI = baseUrl + urls.getValue(AntiAddictionServiceNewApi.Heartbeats.name)
                val resp = OkHttpWrapper().exchange(heartAPI, "POST", requestStr, null)

                try {

                    val statusCode = resp.split("&&")[0]
                    val info = resp.split("&&")[1]
                    if (statusCode == "200") {
                        val respObj = JSONObject(resp.split("&&")[1])

                        // The server's "interval" is in minutes and is converted to milliseconds:
                        // 5 becomes 5*1000*60 = 300000. The product is computed as Int before
                        // toLong, so any interval above 35791 overflows.
                        val interval = (respObj.getInt("interval")*1000*60).toLong()

                        // One handler on the main looper holds the next beat. Each successful beat
                        // replaces any beat still pending, so a later checkRealNameAuth starts no
                        // second chain. A non-200 reply schedules none, so the chain stops.
                        initService.getActivity()!!.runOnUiThread( Runnable{
                            val handler = heartbeatHandler
                            val r = Runnable {
                                startHeartbeats(antiAddictionNewConfig.userId);
                            }
                            // Passing null removes every pending callback and message on the
                            // shared handler, not only the previous beat.
                            handler.removeCallbacksAndMessages(null)
                            handler.postDelayed(r, interval)
                        })

                    } else {
                        Log.w("startHeartbeats", info)
                    }
                } catch (e: Exception) {
                    // A reply without "&&", a non-JSON body or a missing "interval" ends here. It
                    // is only logged, and no further beat is scheduled.
                    Log.w("startHeartbeats", e.toString())
                }
            } catch (e: Exception) {
                // Catches a NoSuchElementException from urls.getValue when the Heartbeats key is
                // absent, and any exception thrown by the exchange call.
                Log.w("startHeartbeats", e.toString())
            }
        }
    }
    // 防沉迷入 口-检查实名状态
    fun checkRealNameAuth(activity: Activity?, userId: String, newRealNameAuthCallback : NewRealNameAuthCallback) {

        // Order of checks: SDK initialisation, then tourist mode, then the shared config is set
        // up, then the blocking status request runs. Both early returns skip the loading dialog
        // and the heartbeats. Tourist mode reports age 0 and starts a timer for age 0 without any
        // network call or stored userAge, and needs a non-null activity.
        if(!initService.isSDKInit()) {
            newRealNameAuthCallback.fail(initService.SDK_NOT_INIT, "SDK没有完成初始化")
            return
        }

        // 检查是否游客模式
        if(loginService.isTouristMode()) {
            Log.w("checkRealNameAuth", "Now is TouristMode, player can't realname auth")
            newRealNameAuthCallback.success(0)

            activity!!.runOnUiThread( Runnable{
                if (initService.isAntiAddictionEnablen()) {
                    // 根据用户年龄,进入时长监控
                    val iceAntiAddictionTimer = IceAntiAddictionTimer(
                        activity, 0
                    )
                    iceAntiAddictionTimer.start()
                }
            })

            return
        }


        // 设置新实名处理
        loginService.setUseNewRealnameAuth(true)

        // userId and the callback are saved before the request. realNameAuth later reads the
        // callback from here and throws if this method never stored it.
        antiAddictionNewConfig.userId = userId
        antiAddictionNewConfig.newRealNameAuthCallback = newRealNameAuthCallback

        LoadingDialog.show(activity, "正在检测...")
        // Takes the "anti-addiction" token if present, else the "*" token. If neither key exists,
        // getString throws JSONException outside the try blocks, so the exception reaches the
        // caller.
        val sdkServiceTokens = JSONObject(loginService.getSDKServiceTokens())

        val sdkServiceToken = if (sdkServiceTokens.has("anti-addiction")) {
            sdkServiceTokens.getString("anti-addiction")
        } else {
            sdkServiceTokens.getString("*")
        }

        val headers = Headers.headersOf("Authorization", "Bearer $sdkServiceToken")
        runBlocking {
            try {
                val checkRealNameAuthAPI = baseUrl + urls.getValue(AntiAddictionServiceNewApi.CheckRealNameAuth.name) + "?platformId=$userId"
                // A GET with the bearer token and platformId in the query; the reply has the form
                // "code&&body".
                val resp = OkHttpWrapper().exchange(checkRealNameAuthAPI, "GET", "{}", headers)
                try {
                    val statusCode = resp.split("&&")[0]
                    val info = resp.split("&&")[1]
                    if (statusCode == "200") {
                        val respObj = JSONObject(resp.split("&&")[1])

                        // All four fields are read whatever the Status is. If any is missing, a
                        // JSONException lands in the inner catch and reports JSON_EXCEPTION.
                        val Pi = respObj.getString("Pi")
                        val Name = respObj.getString("Name")
                        val IdNum = respObj.getString("IdNum")
                        val Status = respObj.getInt("Status")

                        Log.w("realNameAuth", "RealNameAuth success, status: $Status")
                        // Only Status 0 with a non-empty Pi and Status 1 answer the callback here.
                        // An empty Pi, Status 2, any other Status and a non-200 reply all open
                        // RealnameAuthActivity with "user_id" and leave the callback unanswered.
                        if (Status == 0) {
                            if (Pi != "") {
                                // 根据Pi计算出年龄
                                val strNum = Pi.substring(0, 6)
                                val value = getCalculateBirthday(strNum)
                                // 以服务器时间计算年龄
                                calculateAge(value.toString(), newRealNameAuthCallback)
                            } else {
                                if(initService.isAntiAddictionEnablen()) {
                                    // With anti-addiction enabled, the tips dialog appears first
                                    // and the form opens only on confirm(). Otherwise the form
                                    // opens at once.
                                    AntiAddictionTipsDialog.showDialog(activity, object : AntiAddictionTipsCallBack {
                                        override fun confirm() {
                                            Log.w("checkRealNameAuth", "CheckRealNameAuth success status = 0 but pi is null.")
                                            val intent: Intent = Intent(activity, RealnameAuthActivity::class.java)
                                            intent.putExtra("user_id", userId)
                                            activity!!.startActivity(intent)
                                        }
                                    })
                                } else {
                                    Log.w("checkRealNameAuth", "CheckRealNameAuth success status = 0 but pi is null.")
                                    val intent: Intent = Intent(activity, RealnameAuthActivity::class.java)
                                    intent.putExtra("user_id", userId)
                                    activity!!.startActivity(intent)
                                }
                            }
                        } else if (Status == 1) {
                            Log.w("checkRealNameAuth", "CheckRealNameAuth failed:认证中，请稍候再次查询")


                            // For a pending account, the age comes from IdNum on the device clock
                            // and is stored and reported at once. The notice dialog, the check on
                            // the separate endpoint, the timer and finishAllActivity follow in
                            // that order. Because checkRealNameAuthOld blocks on its status query,
                            // the timer post waits for it.
                            val age = getAge(IdNum)
                            antiAddictionNewConfig.userAge = age
                            newRealNameAuthCallback.success(age)

                            // 提示当前账号正在实名认证中，暂按身份证年龄进行健康限制
                            MessageDialog.InitDialog(
                                initService.getActivity(),
                                "按照政府部门要求，当前账号正在实名认证中，可能存在认证期较长情况；在您未绑定有效身份信息之前，将按身份证年龄进行健康限制。",
                                false).show()

                            checkRealNameAuthOld(userId, Name, IdNum)

                            initService.getActivity()!!.runOnUiThread( Runnable{
                                if (initService.isAntiAddictionEnablen()) {
                                    // 检查实名状态阻塞,进入时长监控的判断逻辑
                                    val iceAntiAddictionTimer = IceAntiAddictionTimer(
                                        initService.getActivity(), age)
                                    iceAntiAddictionTimer.start()
                                }
                            })

                            ActivityManagerImpl.finishAllActivity()
                        }  else if (Status == 2) {
                            Log.w("checkRealNameAuth", "CheckRealNameAuth failed:认证失败，调起实名窗口")

                            // activity must be non-null on every path that opens the form, or !!
                            // throws into the inner catch.
                            val intent: Intent = Intent(activity, RealnameAuthActivity::class.java)
                            intent.putExtra("user_id", userId)
                            activity!!.startActivity(intent)
                        } else {
                            Log.w("checkRealNameAuth", "CheckRealNameAuth failed and status not found")

                            // 如果Status不存在，则强制到实名认证页面
                            val intent: Intent = Intent(activity, RealnameAuthActivity::class.java)
                            intent.putExtra("user_id", userId)
                            activity!!.startActivity(intent)

                        }
                    }  else {
                        // The body of a non-200 reply is logged and the form opens. Heartbeats
                        // still start below.
                        Log.w("checkRealNameAuth", "CheckRealNameAuth responseInfo: $info")
                        // 查询错误，强制到实名认证页面
                        val intent: Intent = Intent(activity, RealnameAuthActivity::class.java)
                        intent.putExtra("user_id", userId)
                        activity!!.startActivity(intent)

                    }

                    // Reached after any branch that finishes without an exception, including a
                    // non-200 reply and every form-opening path. An exception in those branches
                    // skips the heartbeats.
                    startHeartbeats(antiAddictionNewConfig.userId)


                }  catch (e: Exception) {
                    // Any failure in parsing or in the branches is reported as JSON_EXCEPTION,
                    // whatever the exception type.
                    Log.w("checkRealNameAuth", "CheckRealNameAuth failed, exception: $e")

                    newRealNameAuthCallback.fail(
                        initService.JSON_EXCEPTION,
                        "实名认证失败：$e"
                    )
                }
            } catch (e: Exception) {
                // A missing CheckRealNameAuth key in urls or a failed exchange call is reported
                // with the same JSON_EXCEPTION code.
                Log.w("checkRealNameAuth", "CheckRealNameAuth failed, exception: $e")

                newRealNameAuthCallback.fail(
                    initService.JSON_EXCEPTION,
                    "实名认证失败：$e"
                )
            }

            // Runs after either catch, so the dialog shown before the request closes whether or
            // not the check succeeded.
            LoadingDialog.close()
        }
    }

    fun getRealNameAuthCallbackNew(): NewRealNameAuthCallback? {
        // Returns whatever callback the shared config holds; checkRealNameAuth sets it.
        return antiAddictionNewConfig.newRealNameAuthCallback
    }

    fun getUserAge(): Int {
        // Returns the age last stored by calculateAge or by a pending-status branch. Tourist mode
        // reports 0 but stores nothing.
        return antiAddictionNewConfig.userAge
    }

    private fun getCalculateBirthday(birthday: String): Int {
        // Reads the string as base-26. Each character is looked up in str2Num and weighted by 26
        // to the power of the remaining length minus one, and each match drops one character from
        // that count. For example, "00001a" gives 1*26 + 10 = 36. A character with no entry adds
        // nothing and leaves the count as it was, so "Z1" gives 26 while "01" gives 1. Six
        // characters stay below 26^6 = 308915776, which fits in an Int.
        val birthdayLength = birthday.length
        var calculateBirthday: String = birthday
        var birthdayValue = 0
        for (i in 0 until birthdayLength) {
            val digitChar = birthday[i]
            str2Num.forEach { (key, value) ->
                if (key.equals(digitChar.toString())) {
                    birthdayValue += value * calPower(26, calculateBirthday.length-1)
                    calculateBirthday = calculateBirthday.substring(1)
                }
            }
        }
        return birthdayValue
    }

    // 依据错误码，获取错误描述
    private fun getErrorMsgByCode(code: String): String {
        // Turns a server errcode into a description, and falls back to the "other unknown error"
        // text for any unlisted code. In this class it is used only when realNameAuth gets a
        // nonzero errcode.
        val msg: String = when (code) {
            "0" -> "请求成功"

            //系统错误
            "1001" -> "系统错误"
            "1002" -> "接口请求的资源不存在"
            "1003" -> "接口请求方式错误"
            "1004" -> "接口请求核心参数缺失"
            "1005" -> "接口请求IP地址非法"
            "1006" -> "接口请求超出流量限制"
            "1007" -> "接口请求过期"
            "1008" -> "接口请求方身份非法"
            "1009" -> "接口请求方权限未启用"
            "1010" -> "接口请求方无该接口权限"
            "1011" -> "接口请求方身份核验错误"
            "1012" -> "接口请求报文核验失败"

            //实名认证错误
            "2001" -> "身份证号格式校验失败"
            "2002" -> "实名认证条目已达上限"
            "2003" -> "无该编码提交的实名认证记录"
            "2004" -> "编码已经被占用或者该账号正在认证中"

            //行为数据上报错误
            "3001" -> "行为数据部分上报失败"
            "3002" -> "行为数据为空"
            "3003" -> "行为数据超出条目数量限制"
            "3004" -> "行为数据编码错误"
            "3005" -> "行为发生时间错误"
            "3006" -> "用户类型无效"
            "3007" -> "行为类型无效"
            "3008" -> "缺失PI(用户唯一标识)值"
            "3009" -> "缺失DI(设备标识)值"
            "3010" -> "PI(用户唯一标识)值无效"

            //（防沉迷）测试相关错误
            "4001" -> "测试系统错误"
            "4002" -> "测试任务不存在"
            "4003" -> "测试参数无效"
            else -> "其他未知错误"
        }
        return msg
    }

    /**
     * 实名认证
     */
    fun realNameAuth(userId: String, userName: String, idNum: String) {
        // Sends appId, platformId, userName and idNum as JSON with a bearer token, always adding
        // force=true to the URL. The callback stored by checkRealNameAuth must exist, or the !!
        // below throws before any request is made.
        val mapper = jacksonObjectMapper()
        val requestMap: Map<String, String> = mapOf(
            "appId" to initService.getClientId(),
            "platformId" to userId,
            "userName" to userName,
            "idNum" to idNum)
        val requestStr = mapper.writeValueAsString(requestMap)


        val newRealNameAuthCallback = antiAddictionNewConfig.newRealNameAuthCallback!!


        val sdkServiceTokens = JSONObject(loginService.getSDKServiceTokens())
        // The same token rule as in checkRealNameAuth. If both keys are missing, a JSONException
        // reaches the caller before any request is sent.
        val sdkServiceToken = if (sdkServiceTokens.has("anti-addiction")) {
            sdkServiceTokens.getString("anti-addiction")
        } else {
            sdkServiceTokens.getString("*")
        }

        val headers = Headers.headersOf("Authorization", "Bearer $sdkServiceToken")

        runBlocking {
            try {
                val realNameAuthAPI = "${baseUrl}${urls.getValue(AntiAddictionServiceNewApi.RealNameAuth.name)}" + "?force=true"
                val resp = OkHttpWrapper().exchange(realNameAuthAPI, "POST", requestStr, headers)
                try {

                    val responseCode = resp.split("&&")[0]
                    val responseInfo = resp.split("&&")[1]
                    // A 200 reply is accepted only when the body's errcode equals "0". Any other
                    // errcode goes to the else branch with that code.
                    if (responseCode == "200") {
                        val respObj = JSONObject(resp.split("&&")[1])

                        // 初步校验
                        val resultErrorCode = respObj.getString("errcode")
                        val resultErrorMsg = respObj.getString("errmsg")

                        if(resultErrorCode == "0") {
                            Log.w("realNameAuth", "RealNameAuth resultErrorCode success.")

                            // "data" and its "result" are read as strings and parsed again, so
                            // each level must hold JSON text.
                            val resultDataStr = respObj.getString("data")
                            val resultData = JSONObject(resultDataStr)
                            val resultResultStr = resultData.getString("result")
                            val resultResult = JSONObject(resultResultStr)


                            val resultStatus: String = resultResult.getString("status")
                            // Only the statuses "0", "1" and "2" are handled. Any other value
                            // calls neither success nor fail, though the loading dialog still
                            // closes.
                            when (resultStatus) {
                                "0" -> {
                                    Log.w("realNameAuth", "RealNameAuth success, resultStatus: $resultStatus")
                                    val resultPi: String = resultResult.getString("pi")

                                    // 根据Pi计算出年龄
                                    val strNum = resultPi.substring(0, 6)
                                    // Pi is decoded the same way as in checkRealNameAuth: six
                                    // base-26 characters become a yyyyMMdd number, checked against
                                    // server time.
                                    val value = getCalculateBirthday(strNum)

                                    // 以服务器时间计算年龄
                                    calculateAge(value.toString(), newRealNameAuthCallback)
                                }
                                "1" -> {
                                    Log.w("checkRealNameAuth", "RealNameAuth failed:认证中，请稍候再次查询")

                                    // For a pending account, the age comes from the submitted
                                    // idNum, followed by the same sequence of notice, check on the
                                    // separate endpoint, timer and finishAllActivity as in
                                    // checkRealNameAuth's Status 1 branch.
                                    val age = getAge(idNum)
                                    antiAddictionNewConfig.userAge = age
                                    newRealNameAuthCallback.success(age)

                                    // 提示当前账号正在实名认证中，暂按身份证年龄进行健康限制
                                    MessageDialog.InitDialog(
                                        initService.getActivity(),
                                        "按照政府部门要求，当前账号正在实名认证中，可能存在认证期较长情况；在您未绑定有效身份信息之前，将按身份证年龄进行健康限制。",
                                        false).show()

                                    checkRealNameAuthOld(userId, userName, idNum)

                                    initService.getActivity()!!.runOnUiThread( Runnable{
                                        if (initService.isAntiAddictionEnablen()) {
                                            // 检查实名状态阻塞,进入时长监控的判断逻辑
                                            val iceAntiAddictionTimer = IceAntiAddictionTimer(
                                                initService.getActivity(), age)
                                            iceAntiAddictionTimer.start()
                                        }
                                    })

                                    ActivityManagerImpl.finishAllActivity()
                                }
                                "2" -> {
                                    Log.w("checkRealNameAuth", "RealNameAuth failed:认证失败，请稍候再次查询")

                                    // Sets the force flag in the shared config; this class only
                                    // sets it. The caller then receives "2" as the failure code.
                                    antiAddictionNewConfig.force = true
                                    newRealNameAuthCallback.fail(
                                        resultStatus,
                                        "认证失败，请稍候再次查询"
                                    )
                                }
                            }
                        } else {
                            // The failure message joins the server's errmsg with the local
                            // description from getErrorMsgByCode, and errcode is passed as the
                            // code.
                            Log.w("realNameAuth", "RealNameAuth failed, resultErrorCode: $resultErrorCode" + "||resultErrorMsg: $resultErrorMsg--" + getErrorMsgByCode(resultErrorCode))
                            newRealNameAuthCallback.fail(
                                resultErrorCode,
                                "错误信息: $resultErrorMsg--" + getErrorMsgByCode(resultErrorCode) + "，请稍候重试"
                            )
                        }
                    } else {
                        // On a non-200 HTTP code, the raw reply body is put into the failure
                        // message.
                        Log.w("realNameAuth", "RealNameAuth failed, responseCode: $responseCode")
                        newRealNameAuthCallback.fail(
                            responseCode,
                            "实名认证失败：$responseInfo"
                        )
                    }
                } catch (e: Exception) {
                    // A malformed body, a missing field or a bad Pi in the branches above ends
                    // here and reports JSON_EXCEPTION.
                    Log.w("realNameAuth", "RealNameAuth failed, exception: $e")

                    newRealNameAuthCallback.fail(
                        initService.JSON_EXCEPTION,
                        "实名认证失败：$e"
                    )
                }
            } catch (e: Exception) {
                // A missing RealNameAuth key in urls or a failed exchange call also reports
                // JSON_EXCEPTION.
                Log.w("realNameAuth", "RealNameAuth failed, exception: $e")

                newRealNameAuthCallback.fail(
                    initService.JSON_EXCEPTION,
                    "实名认证失败：$e"
                )
            }

            // The loading dialog closes after both try blocks, on success and on caught exceptions
            // alike.
            LoadingDialog.close()
        }
    }
}
