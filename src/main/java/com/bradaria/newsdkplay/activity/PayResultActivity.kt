/*
 * After an external payment, asks the user whether they finished paying or want to pay again, and
 * passes that answer to payServiceNew.queryOrderState, which decides what happens next. onCreate
 * gets the service from SDKServicesManager before binding views and listeners, because the click
 * handlers dereference it with !!. Registration with ActivityCollector is added in onCreate and
 * removed in onDestroy.
 */
package com.bradaria.newsdkplay.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button

import com.bradaria.newsdkplay.app.SDKServicesManager
import com.bradaria.newsdkplay.services.PayResultType
import com.bradaria.newsdkplay.services.PayServiceNew
import com.bradaria.sdkplay.activity.BaseActivity
import com.bradaria.sdkplay.utils.CommonUtils

class PayResultActivity : BaseActivity(){

    private var mPayFinishBtn: Button? = null
    private var mPayAgainBtn: Button? = null
    private var payServiceNew: PayServiceNew? = null
    /**
     * Must run before any button is clicked; otherwise payServiceNew is null and !! throws.
     */
    fun initService(){
        payServiceNew = SDKServicesManager.instance.payServiceNew()
    }

    fun initView() {
        mPayFinishBtn = findViewById<Button>(CommonUtils.getResourceById(this, "payFinishBtn"))
        mPayAgainBtn = findViewById<Button>(CommonUtils.getResourceById(this, "payAgainBtn"))
    }

    fun initListener() {
        mPayFinishBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both buttons call the same query and differ only in the PayResultType they pass.
                // Neither handler closes this screen itself.
                payServiceNew!!.queryOrderState(PayResultType.PayFinish)
            }
        })

        mPayAgainBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                payServiceNew!!.queryOrderState(PayResultType.PayAgain)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(CommonUtils.getResourceByLayout(this, "bradaria_pay_result_act"))
        ActivityCollector.addActivity(this@PayResultActivity)
        initService()
        initView()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityCollector.removeActivity(this@PayResultActivity)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back returns false without finishing and without calling super.onKeyDown, so, unlike the
        // other two pay screens, back does not close this one here.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
}
