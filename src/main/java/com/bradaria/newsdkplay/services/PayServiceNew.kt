/*
 * Runs an in-app purchase in three stages against the payment backend, with every stage reading
 * and writing the shared payConfigNew. payV2 checks SDK init and login, stores the caller's
 * activity, callback and product data, then getPayableStatus asks the server whether this purchase
 * is allowed and opens PayActivity. payByThirdPart then creates the order for one channel and
 * hands the returned body to mHandler, which launches the WeChat, Alipay or QQ wallet SDK on the
 * main looper. queryOrderState later checks the order by its outTradeNo and reports through the
 * same PayCallback. Each stage reads a response string shaped like "status&&body".
 */
package com.bradaria.newsdkplay.services

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.bradaria.antiaddiction.view.MessageDialog
import com.bradaria.newsdkplay.OkHttpWrapper
import com.bradaria.newsdkplay.activity.ActivityCollector
import com.bradaria.newsdkplay.activity.PayActivity
import com.bradaria.newsdkplay.activity.PayFinishActivity
import com.bradaria.newsdkplay.activity.PayResultActivity
import com.bradaria.newsdkplay.app.PayCallback
import com.bradaria.newsdkplay.app.SDKServicesManager
import com.bradaria.newsdkplay.info.PayInfoNew
import com.bradaria.sdkplay.view.LoadingDialog
import com.tencent.mobileqq.openpay.data.pay.PayApi
import com.tencent.mm.opensdk.modelpay.PayReq
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Headers.Companion.toHeaders
import org.json.JSONObject

/**
 * The constructor's baseUrl and urls go to RemoteService, and this class reads them back to build
 * every request URL. Paths are looked up by the name of a PayServiceApiNew entry, and getValue
 * throws if that name is missing from urls.
 */
class PayServiceNew(
    baseUrl: String,
    urls: Map<String, String>,
    private val payConfigNew: PayConfigNew,
    private val initService: InitService,
    private val loginService: LoginService
): RemoteService(baseUrl, urls) {

    /**
     * Runs on the main looper so the payment SDKs are started from the UI thread. Messages come
     * only from payByThirdPart, with what set to a PayChannel ordinal and obj holding the order
     * body JSON string.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == PayChannel.WeChatPay.ordinal) {
                try {
                    val jsonObject = JSONObject(msg.obj.toString())
                    val outTradeNo = jsonObject.getString("outTradeNo")
                    // outTradeNo is saved before the SDK is launched, because createPayResult and
                    // queryOrderState both read it from payConfigNew.
                    payConfigNew.outTradeNo = outTradeNo
                    val req = PayReq()
                    req.appId = jsonObject.getString("appid")
                    req.nonceStr = jsonObject.getString("noncestr")
                    req.partnerId = jsonObject.getString("partnerid")
                    req.prepayId = jsonObject.getString("prepayid")
                    req.sign = jsonObject.getString("sign")
                    req.timeStamp = jsonObject.getString("timestamp")
                    req.packageValue = jsonObject.getString("package")
                    // Only sends the request. This branch reports neither success nor failure once
                    // the request is sent, so the outcome has to arrive through some other path.
                    initService.getWeChatApi().sendReq(req)
                }  catch (e: Exception) {
                    // Reached when the body is not JSON or any of the eight keys is missing, since
                    // JSONObject.getString throws on an absent key.
                    payConfigNew.payCallback!!.fail("-3", "\u8c03\u8d77\u5fae\u4fe1\u652f\u4ed8\u9875\u9762\u5931\u8d25")
                    Log.w("payByWechatPay", "Pay fail: cannot call the wechat pay: $e")
                }
            } else if (msg.what == PayChannel.AliPay.ordinal) {
                try {
                    val jsonObject = JSONObject(msg.obj.toString())
                    val outTradeNo = jsonObject.getString("outTradeNo")
                    payConfigNew.outTradeNo = outTradeNo
                    // PayTask.payV2 blocks, so it runs on its own thread
                    var thread = Thread {
                        // Anything thrown inside this thread, such as a null resultStatus hitting
                        // the !!, happens after thread.start() has returned. The surrounding catch
                        // therefore never sees it.
                        var result = PayTask(payConfigNew.activity).payV2(jsonObject.getString("orderString"), true)
                        var resultStatus = result.get("resultStatus")!!
                        // prepare gives this worker thread a Looper so the callback can create
                        // Handler-bound objects here. Looper.loop then keeps the thread running
                        // after the result has been reported.
                        Looper.prepare()

                        // PayActivity is closed before the callback fires, whatever the result.
                        ActivityCollector.finishOneActivity(PayActivity::class.java.name)

                        // Only resultStatus "9000" counts as success, and it returns a PayResult
                        // carrying the stored outTradeNo. Any other status goes to fail with that
                        // status as the code, and with memo, or a fixed English text when memo is
                        // null, as the message.
                        if (resultStatus == "9000") {
                            payConfigNew.payCallback!!.success(initService.SUCCESS, "\u652f\u4ed8\u5b9d\u652f\u4ed8\u6210\u529f", createPayResult())
                        } else {
                            payConfigNew.payCallback!!.fail(resultStatus, result.get("memo") ?: "alipay pay not completed.")
                        }
                        Looper.loop()
                    }
                    thread.start()
                } catch (e: Exception) {
                    payConfigNew.payCallback!!.fail("-3", "\u8c03\u8d77\u652f\u4ed8\u5b9d\u652f\u4ed8\u9875\u9762\u5931\u8d25")
                    Log.w("payByWechatPay", "Pay fail: cannot call the wechat pay: $e")
                }
            } else if (msg.what == PayChannel.QQPay.ordinal) {
                try {
                    val jsonObject = JSONObject(msg.obj.toString())
                    val outTradeNo = jsonObject.getString("outTradeNo")
                    payConfigNew.outTradeNo = outTradeNo
                    // Each field is copied from the body JSON, so a missing key, or a timeStamp
                    // that is not a number, throws and lands in the catch with code "-3".
                    val api = PayApi()
                    api.appId = jsonObject.getString("appId")
                    api.nonce = jsonObject.getString("nonce")
                    api.timeStamp = jsonObject.getLong("timeStamp")
                    api.tokenId = jsonObject.getString("tokenId")
                    api.bargainorId = jsonObject.getString("bargainorId")
                    api.sig = jsonObject.getString("sig")
                    api.sigType = jsonObject.getString("sigType")
                    // The callback scheme is derived from the appId. For example, appId "123"
                    // gives "qwallet123".
                    api.callbackScheme = "qwallet" + api.appId
                    // The order number doubles as the QQ wallet serial number, which ties the SDK
                    // call to the same order that queryOrderState checks.
                    api.serialNumber = outTradeNo
                    api.pubAcc = jsonObject.getString("pubAcc")
                    api.pubAccHint = jsonObject.getString("pubAccHint")
                    // When checkParams rejects the fields, nothing is launched and the caller gets
                    // QQ_PAY_PARAMETERS_ERROR instead.
                    if(api.checkParams()){
                        initService.getQQPayApi().execApi(api)
                    } else{
                        payConfigNew.payCallback!!.fail(initService.QQ_PAY_PARAMETERS_ERROR, "check qpay parameters error.")
                    }
                }  catch (e: Exception) {
                    payConfigNew.payCallback!!.fail("-3", "\u8c03\u8d77QQ\u652f\u4ed8\u9875\u9762\u5931\u8d25")
                    Log.w("payByWechatPay", "Pay fail: cannot call the wechat pay: $e")
                }
            }
        }
    }

    /**
     * Builds the JSON body for the order request from the login, init and product state. Jackson
     * writes any null product field as a JSON null.
     */
    private fun createContent(payChannel: PayChannel): String {
        val mapper = jacksonObjectMapper()

        var payType = ""
        // The when covers all three channels, so payType is always replaced. For example, QQPay is
        // sent as "QPay", not as the enum name.
        when (payChannel) {
            PayChannel.WeChatPay -> payType = "WechatPay"
            PayChannel.AliPay -> payType = "AliPay"
            PayChannel.QQPay -> payType = "QPay"
        }

        // cpOrderNo and attach are passed through from the caller's PayInfoNew unchanged, and
        // count comes from productCount.
        return mapper.writeValueAsString(
            mapOf(
                "gameId" to initService.getClientId(),
                "userId" to loginService.getUserId(),
                "propCode" to payConfigNew.productId,
                "channel" to initService.getChannel(),
                "platform" to "android",
                "cpOrderNo" to payConfigNew.cpOrderNo,
                "gameVersion" to initService.getGameVersion(),
                "attach" to payConfigNew.attach,
                "count" to payConfigNew.productCount,
                "payType" to payType))
    }

    /**
     * Maps five server error codes to fixed notice texts. "-20009" and "-20010" return identical
     * text. Any other code returns "", which queryOrderState takes to mean that no dialog is
     * shown.
     */
    private fun getMsg(code: String): String {
        when (code) {
            "-20002" -> {return "\u60a8\u76ee\u524d\u4e3a\u672a\u6210\u5e74\u4eba\u8d26\u53f7\uff0c\u5df2\u88ab\u7eb3\u5165\u9632\u6c89\u8ff7\u7cfb\u7edf\u3002\u6839\u636e\u56fd\u5bb6\u65b0\u95fb\u51fa\u7248\u7f72\u300a\u5173\u4e8e\u9632\u6b62\u672a\u6210\u5e74\u4eba\u6c89\u8ff7\u7f51\u7edc\u6e38\u620f\u7684\u901a\u77e5\u300b\u548c\u300a\u5173\u4e8e\u8fdb\u4e00\u6b65\u4e25\u683c\u7ba1\u7406\u5207\u5b9e\u9632\u6b62\u672a\u6210\u5e74\u4eba\u6c89\u8ff7\u7f51\u7edc\u6e38\u620f\u7684\u901a\u77e5\u300b\uff0c\u672c\u6e38\u620f\u4e0d\u4e3a\u672a\u6ee18\u5468\u5c81\u7684\u7528\u6237\u63d0\u4f9b\u6e38\u620f\u5145\u503c\u670d\u52a1\u3002"}
            "-20007" -> {return "\u60a8\u76ee\u524d\u4e3a\u672a\u6210\u5e74\u4eba\u8d26\u53f7\uff0c\u5df2\u88ab\u7eb3\u5165\u9632\u6c89\u8ff7\u7cfb\u7edf\u3002\u6839\u636e\u56fd\u5bb6\u65b0\u95fb\u51fa\u7248\u7f72\u300a\u5173\u4e8e\u9632\u6b62\u672a\u6210\u5e74\u4eba\u6c89\u8ff7\u7f51\u7edc\u6e38\u620f\u7684\u901a\u77e5\u300b\u548c\u300a\u5173\u4e8e\u8fdb\u4e00\u6b65\u4e25\u683c\u7ba1\u7406\u5207\u5b9e\u9632\u6b62\u672a\u6210\u5e74\u4eba\u6c89\u8ff7\u7f51\u7edc\u6e38\u620f\u7684\u901a\u77e5\u300b\uff0c\u6e38\u620f\u4e2d8\u5468\u5c81\u4ee5\u4e0a\u672a\u6ee116\u5468\u5c81\u7684\u7528\u6237\uff0c\u5355\u6b21\u5145\u503c\u91d1\u989d\u4e0d\u5f97\u8d85\u8fc750\u5143\u4eba\u6c11\u5e01\uff0c\u6bcf\u6708\u5145\u503c\u91d1\u989d\u4e0d\u5f97\u8d85\u8fc7200\u5143\u4eba\u6c11\u5e01\u3002"}
            "-20008" -> {return "\u60a8\u76ee\u524d\u4e3a\u672a\u6210\u5e74\u4eba\u8d26\u53f7\uff0c\u5df2\u88ab\u7eb3\u5165\u9632\u6c89\u8ff7\u7cfb\u7edf\u3002\u6839\u636e\u56fd\u5bb6\u65b0\u95fb\u51fa\u7248\u7f72\u300a\u5173\u4e8e\u9632\u6b62\u672a\u6210\u5e74\u4eba\u6c89\u8ff7\u7f51\u7edc\u6e38\u620f\u7684\u901a\u77e5\u300b\u548c\u300a\u5173\u4e8e\u8fdb\u4e00\u6b65\u4e25\u683c\u7ba1\u7406\u5207\u5b9e\u9632\u6b62\u672a\u6210\u5e74\u4eba\u6c89\u8ff7\u7f51\u7edc\u6e38\u620f\u7684\u901a\u77e5\u300b\uff0c\u6e38\u620f\u4e2d16\u5468\u5c81\u4ee5\u4e0a\u672a\u6ee118\u5468\u5c81\u7684\u7528\u6237\uff0c\u5355\u6b21\u5145\u503c\u91d1\u989d\u4e0d\u5f97\u8d85\u8fc7100\u5143\u4eba\u6c11\u5e01\uff0c\u6bcf\u6708\u5145\u503c\u91d1\u989d\u4e0d\u5f97\u8d85\u8fc7400\u5143\u4eba\u6c11\u5e01\u3002"}
            "-20009" -> {return "\u60a8\u76ee\u524d\u4e3a\u672a\u6210\u5e74\u4eba\u8d26\u53f7\uff0c\u5df2\u88ab\u7eb3\u5165\u9632\u6c89\u8ff7\u7cfb\u7edf\u3002\u6839\u636e\u56fd\u5bb6\u65b0\u95fb\u51fa\u7248\u7f72\u300a\u5173\u4e8e\u9632\u6b62\u672a\u6210\u5e74\u4eba\u6c89\u8ff7\u7f51\u7edc\u6e38\u620f\u7684\u901a\u77e5\u300b\u548c\u300a\u5173\u4e8e\u8fdb\u4e00\u6b65\u4e25\u683c\u7ba1\u7406\u5207\u5b9e\u9632\u6b62\u672a\u6210\u5e74\u4eba\u6c89\u8ff7\u7f51\u7edc\u6e38\u620f\u7684\u901a\u77e5\u300b\uff0c\u60a8\u5df2\u8d85\u51fa\u652f\u4ed8\u4e0a\u9650\uff0c\u65e0\u6cd5\u7ee7\u7eed\u5145\u503c\u3002"}
            "-20010" -> {return "\u60a8\u76ee\u524d\u4e3a\u672a\u6210\u5e74\u4eba\u8d26\u53f7\uff0c\u5df2\u88ab\u7eb3\u5165\u9632\u6c89\u8ff7\u7cfb\u7edf\u3002\u6839\u636e\u56fd\u5bb6\u65b0\u95fb\u51fa\u7248\u7f72\u300a\u5173\u4e8e\u9632\u6b62\u672a\u6210\u5e74\u4eba\u6c89\u8ff7\u7f51\u7edc\u6e38\u620f\u7684\u901a\u77e5\u300b\u548c\u300a\u5173\u4e8e\u8fdb\u4e00\u6b65\u4e25\u683c\u7ba1\u7406\u5207\u5b9e\u9632\u6b62\u672a\u6210\u5e74\u4eba\u6c89\u8ff7\u7f51\u7edc\u6e38\u620f\u7684\u901a\u77e5\u300b\uff0c\u60a8\u5df2\u8d85\u51fa\u652f\u4ed8\u4e0a\u9650\uff0c\u65e0\u6cd5\u7ee7\u7eed\u5145\u503c\u3002"}
            else -> {return ""}
        }
    }

    /**
     * The SDK service tokens string must be a JSON object, or the JSONObject constructor throws to
     * the caller. The result is "" when there is no "pay" entry, and every caller treats "" as a
     * missing token.
     */
    private fun getPayToken(): String {
        val jsonObject = JSONObject(loginService.getSDKServiceTokens())
        var token = ""
        token = if (jsonObject.has("pay")) {
            jsonObject.getString("pay")
        } else {
            ""
        }
        return token
    }

    /**
     * First server step of payV2. It checks the purchase limit for this user, game, product and
     * count, and on code "0" stores the product name and price and opens PayActivity, from which a
     * channel is presumably chosen.
     */
    private fun getPayableStatus() {
        val token = getPayToken()
        if (token == "") {
            payConfigNew.payCallback!!.fail("-1", "\u65e0\u6cd5\u627e\u5230\u652f\u4ed8\u914d\u7f6e")
            Log.w("payByThirdPart", "Pay fail: the payToken is undefined.")
            return
        }
        // The same bearer header format is built in payByThirdPart and queryOrderState.
        val headers = mapOf("Authorization" to "Bearer ".plus(token)).toHeaders()
        // Runs on the main thread, which the request leaves free, so the loading dialog shows.
        // What it throws goes to the pay exception handler, as payV2's own exceptions do.
        MainScope().launch(CoroutineExceptionHandler { _, e ->
            SDKServicesManager.instance.payExceptionHandler().handle(e as Exception)
        }) {
            LoadingDialog.show(payConfigNew.activity, "\u6b63\u5728\u67e5\u8be2\u652f\u4ed8\u9650\u989d")

            val wrappedClient = OkHttpWrapper()
            // The query string is joined without encoding. For example, userId U, gameId G,
            // productId P and count 2 give path?userId=U&gameId=G&propCode=P&count=2. A null
            // productCount throws at the !!, and that goes to the exception handler.
            val url = baseUrl + urls.getValue(PayServiceApiNew.PayableStatus.name) +
                    "?userId=" + loginService.getUserId() +
                    "&gameId=" + initService.getClientId() +
                    "&propCode=" + payConfigNew.productId +
                    "&count=" + payConfigNew.productCount!!

            val response = wrappedClient.exchange(url, "GET", "{}", headers)
            // Index 0 of the split is the HTTP status as text. For "200&&{...}" it is "200", and
            // index 1 is the JSON text.
            val status = response.split("&&")[0]
            if (status == "200") {
                try {
                    val jsonObject = JSONObject(response.split("&&")[1])
                    when(jsonObject.getString("code")) {
                        "0" -> {
                            Log.w("getPayableStatus", "Start pay.")

                            // A code "0" reply without a body is still a failure, because the
                            // product data is needed before PayActivity can show it.
                            if (!jsonObject.has("body")) {
                                payConfigNew.payCallback!!.fail("-1", "\u65e0\u6cd5\u83b7\u53d6\u5546\u54c1\u4fe1\u606f")
                            } else {
                                // body is read as a string and then parsed again, so the server
                                // sends it as nested JSON.
                                val body = JSONObject(jsonObject.getString("body"))
                                payConfigNew.productName = body.getString("propName")
                                payConfigNew.productPrice = body.getString("price")

                                val intent = Intent(payConfigNew.activity, PayActivity::class.java)
                                payConfigNew.activity!!.startActivity(intent)
                            }
                        } else -> {
                        payConfigNew.payCallback!!.fail(
                            jsonObject.getString("code"),
                            jsonObject.getString("message")
                        )
                    }
                    }

                    // PayResultActivity is closed after either code branch, posted to the
                    // activity's UI thread.
                    payConfigNew.activity!!.runOnUiThread {
                        ActivityCollector.finishOneActivity(PayResultActivity::class.java.name)
                    }
                } catch (e: Exception) {
                    // Covers bad JSON, a missing code or message, and a body without propName or
                    // price. In that last case PayActivity is not opened.
                    payConfigNew.payCallback!!.fail("-1", "\u67e5\u8be2\u652f\u4ed8\u9650\u989d\u5931\u8d25")
                    Log.w("getPayableStatus", "Check payableStatus exception: $e")
                    e.printStackTrace()
                }
            } else {
                // The server's raw body text is appended to the failure message. A response with
                // no "&&" throws here, which sends it to the CoroutineExceptionHandler.
                payConfigNew.payCallback!!.fail(status, "\u67e5\u8be2\u652f\u4ed8\u9650\u989d\u5931\u8d25: ".plus(response.split("&&")[1]))
            }

            LoadingDialog.close()
        }
    }

    /**
     * outTradeNo is "" from payV2 until one of mHandler's branches stores the server's order
     * number.
     */
    fun createPayResult(): PayResult {
        return PayResult(payConfigNew.outTradeNo)
    }

    fun getPayCallback(): PayCallback? = payConfigNew.payCallback

    fun getProductName(): String? = payConfigNew.productName

    /**
     * This throws until getPayableStatus has stored a price, so it must not be called before
     * PayActivity opens.
     */
    fun getProductPrice(): String = payConfigNew.productPrice!!

    fun getQQPay() = payConfigNew.QQPay

    fun getWXPay() = payConfigNew.WXPay

    /**
     * Second server step: it posts the order for the chosen channel and forwards the returned body
     * to mHandler. It needs payV2 to have filled payConfigNew first, because the callback is
     * dereferenced with !!.
     */
    fun payByThirdPart(payChannel: PayChannel) {
        var content = createContent(payChannel)
        val token = getPayToken()
        if (token == "") {
            payConfigNew.payCallback!!.fail("-1", "\u65e0\u6cd5\u627e\u5230\u652f\u4ed8\u914d\u7f6e")
            Log.w("payByThirdPart", "Pay fail: the payToken is undefined.")
            return
        }
        val headers = mapOf("Authorization" to "Bearer ".plus(token)).toHeaders()
        // The ordinal becomes Message.what, and mHandler uses it to pick the matching SDK branch.
        var payMark = 0
        when (payChannel) {
            PayChannel.WeChatPay -> payMark = PayChannel.WeChatPay.ordinal
            PayChannel.AliPay -> payMark = PayChannel.AliPay.ordinal
            PayChannel.QQPay -> payMark = PayChannel.QQPay.ordinal
        }
        // runBlocking holds the calling thread until the request and the callback calls have
        // finished.
        runBlocking {
            val wrappedClient = OkHttpWrapper()
            val url = baseUrl + urls.getValue(PayServiceApiNew.Pay.name)
            val response = wrappedClient.exchange(url, "POST", content, headers)
            val status = response.split("&&")[0]
            if (status == "200") {
                try {
                    val jsonObject = JSONObject(response.split("&&")[1])
                    when (jsonObject.getString("code")) {
                        "0" -> {
                            // The SDK launch is posted rather than run here, so it always takes
                            // place on the main looper, whichever thread called this method.
                            val msg = Message()
                            msg.what = payMark
                            msg.obj = jsonObject.getString("body")
                            mHandler.sendMessage(msg)
                        }
                        else -> {
                            // Any code other than "0" is passed through as the failure code
                            // together with the server's message.
                            payConfigNew.payCallback!!.fail(
                                jsonObject.getString("code"),
                                jsonObject.getString("message")
                            )
                        }
                    }
                } catch (e: Exception) {
                    // Reached when the response is not JSON or lacks code, body or message.
                    payConfigNew.payCallback!!.fail("-2", "\u4e0b\u5355\u8fd4\u56de\u4fe1\u606f\u9519\u8bef")
                    Log.w("payByWechatPay", "Pay fail: get order info exception: $e")
                }
            } else {
                payConfigNew.payCallback!!.fail(status, response.split("&&")[1])
            }
        }
    }

    /**
     * Public entry point. Both precondition failures report only to the passed callback and leave
     * payConfigNew untouched.
     */
    fun payV2(activity: Activity, payInfo: PayInfoNew, payCallback: PayCallback) {
        if (!initService.isSDKInit()) {
            payCallback.fail(initService.SDK_NOT_INIT, "SDK\u6ca1\u6709\u5b8c\u6210\u521d\u59cb\u5316")
            return
        }
        if (!loginService.isLogined()) {
            payCallback.fail(initService.USER_NOT_LOGIN, "\u7528\u6237\u672a\u767b\u5f55")
            return
        }

        // These fields are shared by every later step and callback. A second payV2 call overwrites
        // them, along with the callback that earlier steps report to.
        payConfigNew.activity = activity
        payConfigNew.payInfoNew = payInfo
        payConfigNew.payCallback = payCallback

        payConfigNew.productId = payInfo.getProductId()
        payConfigNew.productCount = payInfo.getProductCount()
        payConfigNew.cpOrderNo = payInfo.getCpOrderNo()
        payConfigNew.attach = payInfo.getAttach()
        // Clearing the order number keeps queryOrderState and createPayResult from using the
        // previous purchase's order.
        payConfigNew.outTradeNo = ""

        getPayableStatus()
    }

    /**
     * Third server step: it checks the stored order. PayAgain reopens PayActivity or shows
     * PayFinishActivity depending on the result, while other result types report unpaid orders as
     * a failure.
     */
    fun queryOrderState(payResultType: PayResultType) {
        val token = getPayToken()
        if (token == "") {
            payConfigNew.payCallback!!.fail("-1", "\u65e0\u6cd5\u627e\u5230\u652f\u4ed8\u914d\u7f6e")
            Log.w("payByThirdPart", "Pay fail: the payToken is undefined.")
            return
        }
        val headers = mapOf("Authorization" to "Bearer ".plus(token)).toHeaders()
        runBlocking {
            val wrappedClient = OkHttpWrapper()
            // outTradeNo is appended straight onto the path. With an empty outTradeNo the path
            // ends at the base route.
            val url = baseUrl + urls.getValue(PayServiceApiNew.QueryOrderState.name) + payConfigNew.outTradeNo +
                    "?userId=" + loginService.getUserId()
            val response = wrappedClient.exchange(url, "GET", "{}", headers)
            val status = response.split("&&")[0]
            if (status == "200") {
                try {
                    val jsonObject = JSONObject(response.split("&&")[1])
                    when (jsonObject.getString("code")) {
                        "0" -> {
                            // Only a body of 1 counts as paid. Any other integer is treated as not
                            // paid.
                            if (jsonObject.getInt("body") == 1) {
                                payConfigNew.payCallback!!.success(
                                    initService.SUCCESS,
                                    "\u8ba2\u5355\u5df2\u7ecf\u652f\u4ed8\u6210\u529f",
                                    createPayResult()
                                )
                                // The success callback fires for every result type, and only
                                // PayAgain also opens the finish page.
                                if (payResultType == PayResultType.PayAgain) {
                                    // Paid: show the finish page
                                    val intent = Intent(payConfigNew.activity, PayFinishActivity::class.java)
                                    payConfigNew.activity!!.startActivity(intent)
                                }
                            } else {
                                if (payResultType == PayResultType.PayAgain) {
                                    // Not paid yet: go back to the pay page
                                    val intent = Intent(payConfigNew.activity, PayActivity::class.java)
                                    payConfigNew.activity!!.startActivity(intent)
                                }
                                else {
                                    payConfigNew.payCallback!!.fail("-1", "\u8ba2\u5355\u652f\u4ed8\u5931\u8d25\u6216\u672a\u652f\u4ed8")
                                }
                            }
                        }
                        else -> {
                            // Anti-addiction codes also get a notice dialog
                            var code = jsonObject.getString("code")
                            var message = jsonObject.getString("message")
                            payConfigNew.payCallback!!.fail(code, message)

                            // The failure callback has already fired with the server's message,
                            // and the dialog is extra, shown only for the five codes getMsg knows.
                            var messageStr = getMsg(code)
                            if (messageStr != "") {
                                MessageDialog.InitDialog(payConfigNew.activity, messageStr, false).show()
                            }
                        }
                    }

                    // PayResultActivity is closed after any code, the same way getPayableStatus
                    // does.
                    payConfigNew.activity!!.runOnUiThread {
                        ActivityCollector.finishOneActivity(PayResultActivity::class.java.name)
                    }
                } catch (e: Exception) {
                    // Unlike the success path, this closes PayResultActivity directly on the
                    // calling thread, before reporting "-4".
                    ActivityCollector.finishOneActivity(PayResultActivity::class.java.name)
                    payConfigNew.payCallback!!.fail("-4", "\u67e5\u8be2\u8ba2\u5355\u9519\u8bef")
                    Log.w("queryOrderState", "Pay fail: check order exception: $e")
                    e.printStackTrace()
                }
            } else {
                // A non-200 status closes the result page and passes the status and raw body to
                // fail. A response without "&&" throws at index 1.
                ActivityCollector.finishOneActivity(PayResultActivity::class.java.name)
                payConfigNew.payCallback!!.fail(status, response.split("&&")[1])
            }
        }
    }
}
