/*
 * Receives WeChat payment results through the WeChat API held by InitService and reports them to
 * the pay callback in PayServiceNew. Only responses whose type is the WeChat pay command are
 * handled. Success reports to the callback and closes PayActivity. A communication error reports
 * failure, closes PayActivity and opens PayResultActivity. User cancel closes PayActivity and
 * opens PayResultActivity without any callback. Each of these outcomes runs 500 ms after the
 * response, by which time this activity has already been finished.
 */
package com.bradaria.sdkplay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bradaria.newsdkplay.activity.ActivityCollector;
import com.bradaria.newsdkplay.activity.PayActivity;
import com.bradaria.newsdkplay.activity.PayResultActivity;
import com.bradaria.newsdkplay.app.SDKServicesManager;
import com.bradaria.newsdkplay.services.InitService;
import com.bradaria.newsdkplay.services.PayServiceNew;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class BaseWXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private InitService initService;
    private PayServiceNew payServiceNew;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initService = SDKServicesManager.getInstance().initService();
        payServiceNew = SDKServicesManager.getInstance().payServiceNew();
        // Lets the WeChat API parse the launch intent and call back onResp on this object.
        initService.getWeChatApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initService.getWeChatApi().handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored and do not finish the activity.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: 微信支付的响应类型
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The Handler is bound to the main thread's looper because onResp runs there. The
                // delayed lambda runs after finish() below and still uses this activity's fields
                // and context.
                new Handler().postDelayed(() -> {
                    if (payServiceNew.getPayCallback() != null) {
                        payServiceNew.getPayCallback().success(initService.getSUCCESS(),
                                "微信支付成功", payServiceNew.createPayResult());
                        ActivityCollector.INSTANCE.finishOneActivity(PayActivity.class.getName());
                    }
                }, 500);

            } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
                new Handler().postDelayed(() -> {
                    if (payServiceNew.getPayCallback() != null) {
                        payServiceNew.getPayCallback().fail(initService.getWECHAT_PAY_FAILED(),
                                "微信支付失败");
                        ActivityCollector.INSTANCE.finishOneActivity(PayActivity.class.getName());
                        startActivity(new Intent(this, PayResultActivity.class));
                    }
                }, 500);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                new Handler().postDelayed(() -> {
                    ActivityCollector.INSTANCE.finishOneActivity(PayActivity.class.getName());
                    startActivity(new Intent(this, PayResultActivity.class));
                }, 500);
            }
            // The activity finishes only for pay-type responses; any other type leaves it open.
            finish();
        }
    }


}
