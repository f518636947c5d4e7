/*
 * Shows a pay-finished screen whose single button closes it, and the back key does the same.
 * onCreate sets the layout and registers with ActivityCollector before looking up the button and
 * attaching its listener, and onDestroy unregisters it.
 */
package com.bradaria.newsdkplay.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button

import com.bradaria.sdkplay.activity.BaseActivity
import com.bradaria.sdkplay.utils.CommonUtils

class PayFinishActivity : BaseActivity() {
    private var okBtn: Button? = null
    fun initView(){
        okBtn = findViewById<Button>(CommonUtils.getResourceById(this, "payAgainBtn"))
    }

    fun initListener() {
        // initView must run first, or okBtn is null and !! throws.
        okBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(CommonUtils.getResourceByLayout(this, "bradaria_pay_finish_act"))
        ActivityCollector.addActivity(this@PayFinishActivity)
        initView()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityCollector.removeActivity(this@PayFinishActivity)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Back closes the screen and returns false without calling super.onKeyDown.
            finish()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
}
