/*
 * Receives WeChat SDK callbacks by passing each incoming Intent to the WeChat API held by
 * InitService, which calls back onReq or onResp. A successful login authorization yields a
 * one-time code, which is POSTed as JSON to one of two endpoints: the login endpoint, or the
 * bind-guest endpoint when InitService reports a guest account is being bound. Both requests run
 * asynchronously on the shared OkHttp client. On success the WeChat open and union ids go to
 * TokenUtils and the tokens and user ids go to LoginService. The activity finishes as soon as
 * onResp returns, so network callbacks reach the user through InitService's activity instead.
 */
package com.bradaria.sdkplay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bradaria.newsdkplay.app.ExceptionHandler;
import com.bradaria.newsdkplay.app.SDKServicesManager;
import com.bradaria.newsdkplay.services.InitService;
import com.bradaria.newsdkplay.services.LoginService;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.OkHttpUtils;
import com.bradaria.sdkplay.net.TokenUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bradaria.sdkplay.view.LoadingDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理微信登录及绑定游客账号的回调
 */
public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * The services are looked up in onCreate and stay null until then, so every callback depends
     * on onCreate having run first.
     */
    private InitService initService;
    private LoginService loginService;
    /**
     * Compared with resp.getType() in onResp: only type 1 starts a token exchange, and type 2
     * keeps the cancel toast from showing.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    private ExceptionHandler exceptionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initService = SDKServicesManager.getInstance().initService();
        loginService = SDKServicesManager.getInstance().loginService();
        exceptionHandler = SDKServicesManager.getInstance().exceptionHandler();

        Log.w("BaseWXEntryActivity", "onCreate========");
        // handleIntent dereferences initService, so the three service lookups above must stay
        // before this call.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replacing the stored intent makes later getIntent() calls return this newer intent
        // rather than the one the activity was created with.
        setIntent(intent);
        handleIntent(intent);
        Log.w("BaseWXEntryActivity", "onNewIntent========");
    }

    private void handleIntent(Intent intent) {
        Log.w("BaseWXEntryActivity", "handleIntent========");
        // The WeChat API parses the intent and calls back into onReq or onResp on this object,
        // usually during this call.
        initService.getWeChatApi().handleIntent(intent, this);
    }

    //微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq req) {
        Log.w("BaseWXEntryActivity", "onReq========");
        // Requests coming from WeChat are not processed; the activity simply closes.
        finish();
    }

    //发送到微信请求的响应结果将回调到onResp方法
    @Override
    public void onResp(BaseResp resp) {

        Log.w("BaseWXEntryActivity", "onResp========" + resp.errCode + "||" + resp.errStr);
        // The loading dialog is closed for every result, before the error code is examined.
        LoadingDialog.close();

        // Only ERR_OK with a login-type response goes on to the network. Cancel shows a toast
        // unless the response is share-type, auth denied shows a fixed toast, and any other code
        // just finishes.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.w("BaseWXEntryActivity", "ERR_OK========");
                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:

                        Log.w("BaseWXEntryActivity", "RETURN_MSG_TYPE_LOGIN========");
                        // The cast treats a login-type response as a SendAuth.Resp; its code field
                        // is the one-time value sent to the server as platformId.
                        String code = ((SendAuth.Resp) resp).code;
                        if (initService.isBindGuest()) // 绑定游客账号，走账号绑定流程
                        {
                            bindGuestGetTokenNew(code);
                        } else // 正常登录，走登录流程
                        {
                            getTokenNew(code);
                        }

                        break;
                    default:
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:

                Log.w("BaseWXEntryActivity", "ERR_USER_CANCEL========");
                if (RETURN_MSG_TYPE_SHARE != resp.getType()) {
                    UiUtil.showToast(SDKStringConfig.PROMPT_LOGIN_CANCEL);
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:

                Log.w("BaseWXEntryActivity", "ERR_AUTH_DENIED========");
                UiUtil.showToast("wechat user denied");
                break;
            default:
                break;
        }
        // Runs for every branch, including right after a request has been enqueued, so network
        // results always arrive after this activity has begun finishing.
        finish();
    }

    /**
     * Exchanges the WeChat code for SDK tokens and hands the outcome to LoginService
     * asynchronously; nothing is returned to the caller.
     */
    private void getTokenNew(String code) {
        Log.w("BaseWXEntryActivity", "getTokenNew========");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("source", "WeChat");
            jsonObject.put("platformId", code);
            jsonObject.put("password", "");
            jsonObject.put("appId", initService.getClientId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String loginUrl = "";
        // With no configured host a built-in default is used; the API path is appended in either
        // case.
        if (initService.getSDKLoginHost() == null) {
            loginUrl = "https://login-service.example";
        } else {
            loginUrl = initService.getSDKLoginHost();
        }
        String url = loginUrl + "/simba-sdk/api/v1/login";

        // The JSON object is serialized to a string and sent with the media type held in
        // OkHttpUtils.JSON.
        RequestBody requestBody = RequestBody.create(OkHttpUtils.JSON, String.valueOf(jsonObject));
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // Lazily creates the shared client the first time it is needed; later requests from either
        // method reuse it.
        if (OkHttpUtils.okHttpClient == null) {
            OkHttpUtils.okHttpClient = new OkHttpClient();
        }
        // enqueue returns immediately and OkHttp invokes the callback on a background thread,
        // which is why UI work below is posted to a UI thread.
        OkHttpUtils.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("BaseWXEntryActivity", "onFailure========" + e);
                if (!BaseWXEntryActivity.this.isFinishing()) {
                    LoadingDialog.close();
                }
                // The failure toast is posted to the host activity's UI thread; if InitService
                // holds no activity, no toast is shown.
                if (initService.getActivity() != null) {
                    initService.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiUtil.showToast(SDKStringConfig.PROMPT_LOGIN_FAIL);
                        }
                    });
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.w("BaseWXEntryActivity", "onResponse========");
                try {
                    // The body can be read only once. OkHttp also calls onResponse for HTTP error
                    // statuses, so a body lacking these fields ends in the JSONException branch
                    // below.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // The payload field is itself a JSON string and is parsed a second time.
                    // openId and unionId are required, while showId is optional and stays empty
                    // when absent.
                    JSONObject obj = new JSONObject(jsonObject.getString("payload"));
                    String userId = jsonObject.getString("subject");
                    String openId = obj.getString("openId");
                    TokenUtils.setWeChatOpenID(openId);
                    String unionId = obj.getString("unionId");
                    TokenUtils.setWeChatUnionID(unionId);

                    String showId = "";
                    if (obj.has("showId")) {
                        showId = obj.getString("showId");
                    }

                    // Stores the session with its access, refresh and service tokens, tagging the
                    // source as WeChat.
                    loginService.onLoginSuccess(userId, showId, jsonObject.getString("accessToken"),
                            jsonObject.getString("refreshToken"), jsonObject.getString("serviceTokens"), "WeChat");
                    // Passes the second underscore-separated segment of the subject; for example
                    // "abc_123_x" splits into ["abc","123","x"] and yields "123".
                    loginService.thirdPartLoginSuccess(userId.split("_")[1], showId);

                } catch (JSONException e) {
                    Log.w("getTokenNew", e.toString());
                    // Parse errors go to the shared exception handler; no toast is shown for them.
                    exceptionHandler.handle(e);
                }
            }
        });

    }

    /**
     * Same exchange as getTokenNew, except it also sends the device id and an empty payload,
     * targets the bind-guest endpoint, and authenticates with the current SDK access token.
     */
    private void bindGuestGetTokenNew(String code) {
        Log.w("bindGuestGetTokenNew", "bindGuestGetTokenNew========");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", loginService.getDeviceId());
            jsonObject.put("source", "WeChat");
            jsonObject.put("platformId", code);
            jsonObject.put("password", "");
            jsonObject.put("appId", initService.getClientId());
            jsonObject.put("payload", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String bindUrl = "";
        if (initService.getSDKLoginHost() == null) {
            bindUrl = "https://login-service.example";
        } else {
            bindUrl = initService.getSDKLoginHost();
        }
        String url = bindUrl + "/simba-sdk/api/v1/bind-guest-user";
        RequestBody requestBody = RequestBody.create(OkHttpUtils.JSON, String.valueOf(jsonObject));
        // The bearer header carries the guest session's SDK access token from LoginService.
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer "+loginService.getSDKAccessToken())
                .url(url)
                .post(requestBody)
                .build();

        if (OkHttpUtils.okHttpClient == null) {
            OkHttpUtils.okHttpClient = new OkHttpClient();
        }
        OkHttpUtils.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("bindGuestGetTokenNew", "onFailure========" + e);

                if (!BaseWXEntryActivity.this.isFinishing()) {
                    LoadingDialog.close();
                }
                if (initService.getActivity() != null) {
                    initService.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiUtil.showToast(SDKStringConfig.PROMPT_LOGIN_FAIL);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.w("bindGuestGetTokenNew", "onResponse========");
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // A body with a "code" field is treated as an error: 10005 gets its own
                    // message, any other code gets a generic binding error, and the method returns
                    // before any tokens are stored.
                    if (jsonObject.has("code")) {
                        if (jsonObject.getString("code").equals("10005")) {
                            initService.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(initService.getActivity(), "该第三方账户已经注册过游戏，无法使用该账户绑定。", Toast.LENGTH_LONG).show();
                                }
                            });

                        } else {
                            initService.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(initService.getActivity(), "绑定账号出错", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        return;
                    }

                    // From here the success handling matches getTokenNew, so the bound account is
                    // logged in with the returned tokens.
                    JSONObject obj = new JSONObject(jsonObject.getString("payload"));
                    String userId = jsonObject.getString("subject");
                    String openId = obj.getString("openId");
                    TokenUtils.setWeChatOpenID(openId);
                    String unionId = obj.getString("unionId");
                    TokenUtils.setWeChatUnionID(unionId);

                    String showId = "";
                    if (obj.has("showId")) {
                        showId = obj.getString("showId");
                    }
                    loginService.onLoginSuccess(userId, showId, jsonObject.getString("accessToken"),
                            jsonObject.getString("refreshToken"), jsonObject.getString("serviceTokens"), "WeChat");
                    loginService.thirdPartLoginSuccess(userId.split("_")[1], showId);

                } catch (JSONException e) {
                    Log.w("getTokenNew", e.toString());
                    exceptionHandler.handle(e);

                }

            }
        });
    }
}
