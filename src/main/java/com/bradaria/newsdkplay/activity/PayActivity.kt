/*
 * Shows the product name and price, lets the user pay by WeChat, Alipay or QQ wallet, and sends
 * the outcome back through the shared pay service's callback. onCreate gets the services from
 * SDKServicesManager first, then binds views, then attaches listeners, because both later steps
 * dereference the service and view fields with !!. Each payment button passes a channel to
 * payServiceNew.payByThirdPart, and any exception goes to the pay exception handler. Closing or
 * pressing back cancels the callback. QQ wallet results arrive later through onNewIntent and
 * either go to the callback or send the user to PayResultActivity.
 */
package com.bradaria.newsdkplay.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bradaria.newsdkplay.app.PayExceptionHandler
import com.bradaria.newsdkplay.app.SDKServicesManager
import com.bradaria.newsdkplay.services.InitService
import com.bradaria.newsdkplay.services.LoginService
import com.bradaria.newsdkplay.services.PayChannel
import com.bradaria.newsdkplay.services.PayServiceNew
import com.bradaria.sdkplay.activity.BaseActivity
import com.bradaria.sdkplay.utils.CommonUtils
import com.bradaria.sdkplay.utils.UiUtil
import com.tencent.mobileqq.openpay.api.IOpenApiListener
import com.tencent.mobileqq.openpay.data.base.BaseResponse
import com.tencent.mobileqq.openpay.data.pay.PayResponse

import java.math.BigDecimal
import java.math.RoundingMode

class PayActivity : BaseActivity(){

    /**
     * All service fields are null until initService() runs in onCreate.
     */
    private var initService: InitService? = null
    private var loginService: LoginService? = null
    private var payServiceNew: PayServiceNew? = null
    private var payExceptionHandler: PayExceptionHandler?=null
    private var mCloseBtn: Button? = null
    private var mAlipayBtn: Button? = null
    private var mWechatBtn: Button? = null
    private var mQpayBtn: Button? = null
    private var wxPayLayout: RelativeLayout? = null
    private var qqPayLayout: RelativeLayout? = null



    /**
     * Lint's SetTextI18n warning is suppressed because the price text is built by concatenation.
     */
    @SuppressLint("SetTextI18n")
    fun initView() {
        findViewById<TextView>(CommonUtils.getResourceById(this, "itemName"))!!.text =
                payServiceNew!!.getProductName()
        // For a product price of "12.5" this shows ¥12.50.
        findViewById<TextView>(CommonUtils.getResourceById(this, "pay_cost"))!!.text =
                "¥" + getProductPrice(payServiceNew!!.getProductPrice())

        mCloseBtn = findViewById<Button>(CommonUtils.getResourceById(this, "close"))
        mAlipayBtn = findViewById<Button>(CommonUtils.getResourceById(this, "alipayBtn"))
        mWechatBtn = findViewById<Button>(CommonUtils.getResourceById(this, "wechatBtn"))
        mQpayBtn = findViewById<Button>(CommonUtils.getResourceById(this, "qpayBtn"))

        wxPayLayout = findViewById<RelativeLayout>(CommonUtils.getResourceById(this, "wechat_pay_layout"))
        qqPayLayout = findViewById<RelativeLayout>(CommonUtils.getResourceById(this, "qq_pay_layout"))
        if(!payServiceNew!!.getWXPay()){
            // A row is collapsed to zero height rather than made invisible, so it stays in the
            // layout but takes no space; the new params are LinearLayout ones.
            wxPayLayout!!.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0)
        }
        if (!payServiceNew!!.getQQPay()){
            qqPayLayout!!.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0)
        }
    }

    fun initListener() {
        //点击微信支付
        mWechatBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // WeChat pay starts only if the WeChat app is installed; otherwise a prompt string
                // from resources is shown as a toast.
                if (!initService!!.getWeChatApi().isWXAppInstalled()) {
                    UiUtil.showToast(
                            CommonUtils.getResourceByString(this@PayActivity, "bradaria_prompt_no_wechat_app")
                    )
                } else {
                    try {
                        payServiceNew!!.payByThirdPart(PayChannel.WeChatPay)
                    } catch (e: Exception) {
                        // If no handler is registered, the exception is dropped without any
                        // message.
                        payExceptionHandler?.handle(e)
                    }

                }
            }
        })

        //点击支付宝支付
        mAlipayBtn!!.setOnClickListener(object : View.OnClickListener {
            // Alipay has no app check and goes straight to payByThirdPart.
            override fun onClick(v: View?) {
                try {
                    payServiceNew!!.payByThirdPart(PayChannel.AliPay)
                } catch (e: Exception) {
                    payExceptionHandler?.handle(e)
                }

            }
        })

        //点击QQ支付
        mQpayBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // QQ pay needs Mobile QQ both installed and supporting the "pay" API, and each
                // failed check shows its own prompt.
                if (!initService!!.getQQPayApi().isMobileQQInstalled()) {
                    UiUtil.showToast(
                            CommonUtils.getResourceByString(this@PayActivity, "bradaria_prompt_no_qq_app")
                    )
                } else if (!initService!!.getQQPayApi().isMobileQQSupportApi("pay")) {
                    UiUtil.showToast(
                            CommonUtils.getResourceByString(this@PayActivity, "bradaria_prompt_not_support_qpay")
                    )
                } else {
                    try {
                        payServiceNew!!.payByThirdPart(PayChannel.QQPay)
                    } catch (e: Exception) {
                        payExceptionHandler?.handle(e)
                    }

                }
            }
        })

        mCloseBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Cancel is reported before the screen closes, so the caller learns the payment
                // was dismissed; a null callback makes !! throw here.
                val payCallback = payServiceNew!!.getPayCallback()
                payCallback!!.cancel()
                finish()
            }
        })
    }

    /**
     * Truncates toward zero to two decimals instead of rounding: "9.999" gives "9.99" and "5"
     * gives "5.00". A non-numeric string makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    private fun getProductPrice(price: String): String {
        val bigDecimal = BigDecimal(price)
        val scaleRoundOff = bigDecimal.setScale(2, RoundingMode.DOWN)

        return scaleRoundOff.toString()
    }

    /**
     * Must run before initView and initListener, which both use these fields.
     */
    fun initService(){
        initService = SDKServicesManager.instance.initService()
        loginService = SDKServicesManager.instance.loginService()
        payServiceNew = SDKServicesManager.instance.payServiceNew()
        payExceptionHandler = SDKServicesManager.instance.payExceptionHandler()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(CommonUtils.getResourceByLayout(this, "bradaria_pay_act"))
        // Paired with removeActivity in onDestroy.
        ActivityCollector.addActivity(this@PayActivity)
        initService()
        initView()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityCollector.removeActivity(this@PayActivity)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back cancels the pending payment only when a callback exists, then closes the
            // screen. Returning false skips super.onKeyDown.
            if (payServiceNew!!.getPayCallback() != null) {
                val payCallback = payServiceNew!!.getPayCallback()
                payCallback!!.cancel()
            }
            finish()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes getIntent() return this newest intent, which carries the QQ wallet
        // result.
        this.setIntent(intent)
        //必须调用此方法，否则无法接收QQ钱包返回的结果
        initService!!.getQQPayApi().handleIntent(intent, object : IOpenApiListener {
            //接收返回支付结果
            override fun onOpenResponse(baseResponse: BaseResponse?) {
                // A null response is reported as a failure with QQ_RESPONSE_IS_NULL.
                if (baseResponse == null) {
                    payServiceNew!!.getPayCallback()!!.fail(initService!!.QQ_RESPONSE_IS_NULL, "response is null.")
                } else if (baseResponse is PayResponse) {
                    if (baseResponse.isSuccess) {
                        // A success paid through WeChat is not reported here. The user goes to
                        // PayResultActivity, where the order state is queried.
                        if (baseResponse.isPayByWeChat) {
                            finish()
                            startActivity(Intent(this@PayActivity, PayResultActivity::class.java))
                        } else {
                            // QPay success
                            payServiceNew!!.getPayCallback()!!.success(
                                    baseResponse.retCode.toString() + "", baseResponse.serialNumber,
                                    payServiceNew!!.createPayResult())
                            // Only a QQ wallet success reports straight to the callback, with
                            // retCode as a string, the serial number and the service's pay result.
                            // The screen closes after that.
                            finish()
                        }
                    } else {
                        // A failed payment and a response that is not a PayResponse both go to
                        // PayResultActivity instead of calling fail.
                        finish()
                        startActivity(Intent(this@PayActivity, PayResultActivity::class.java))
                    }
                } else {
                    finish()
                    startActivity(Intent(this@PayActivity, PayResultActivity::class.java))
                }
            }
        })
    }
}
