/*
 * Runs the login screen: it shows or hides each sign-in option according to flags from the login
 * service, tracks whether the user has ticked the agreement box, and sends each button tap to the
 * matching login path. Account and password login goes through the login service. QQ login goes
 * through the Tencent SDK: the result comes back through onActivityResult into one shared
 * listener, which fetches the QQ profile and posts it to the SDK login endpoint with OkHttp. The
 * services must be obtained before the views are set up, because the view setup reads their flags.
 * The views must be found before listeners are attached to them.
 */
package com.bradaria.sdkplay.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradaria.newsdkplay.app.ExceptionHandler;
import com.bradaria.newsdkplay.app.SDKServicesManager;
import com.bradaria.newsdkplay.services.InitService;
import com.bradaria.newsdkplay.services.LoginService;
import com.bradaria.newsdkplay.services.TapTapService;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.OkHttpUtils;
import com.bradaria.sdkplay.net.TokenUtils;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.utils.StringUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bradaria.sdkplay.view.LoadingDialog;
import com.bradaria.sdkplay.view.TouristLoginDialog;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose click routing goes through clickHandler, which takes over the hook declared in
 * BaseActivity, rather than through per-view listeners.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Shared by the phone-register and reset-password branches; setClass replaces the target
     * component on each use, so the last branch decides where it goes.
     */
    private Intent intent = new Intent();
    private LinearLayout loginLayout;
    private EditText username;
    private EditText password;
    private Button touristLoginBtn;
    private RelativeLayout wxLoginLayout;
    private RelativeLayout taptapLoginLayout;
    private RelativeLayout qqLoginLayout ;
    private InitService initService;
    private LoginService loginService;
    private ExceptionHandler exceptionHandler;
    private TapTapService taptapServer;
    private Tencent mTencent;
    private LinearLayout otherLoginLayout;
    /**
     * Set in onCreate only when a QQ app ID is configured, and that is also the only time mTencent
     * is created, so checking it before QQLogin keeps mTencent from being null.
     */
    private boolean hasQQId = false;
    private CheckBox mAgreementCheck;
    private TextView mUserAgreementTv;
    private TextView mPrivacyPolicyTv;

    /**
     * Mirrors the agreement checkbox and gates every button branch except close. It starts false,
     * matching the unchecked box set in initView.
     */
    public boolean isAgree = false;


    /**
     * The loading dialog stays up until mIUiListener receives the auth result and closes it; the
     * result reaches the listener through onActivityResult.
     */
    private void QQLogin() {
        LoadingDialog.show(this, CommonUtils.getResourceByString(this, "bradaria_hint_qq_login"));
        mTencent.login(this, "all", mIUiListener);
    }
    /**
     * Any exception thrown while starting the login goes to the shared exception handler, so the
     * screen stays open.
     */
    private void TapTapLogin() {
        try {
            taptapServer.taptapLogin(this);
        } catch (Exception e) {
            exceptionHandler.handle(e);
        }


    }


    /**
     * Returns an empty string if the package lookup fails, so the version label shows blank text.
     */
    private String getVersionName() {
        try { Context context = getApplication();
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) { return ""; } }



    /**
     * Must run after initView: the checkbox and both text views are looked up there, and attaching
     * listeners before that would dereference null fields.
     */
    private void initListener() {
        mAgreementCheck.setOnClickListener(checkListener);
        mUserAgreementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(LoginActivity.this,UserAgreementActivity.class);
                startActivity(intent);
            }
        });
        mPrivacyPolicyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(LoginActivity.this,PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Views are resolved by resource name at runtime through CommonUtils, so each lookup depends
     * on the layout inflated in onCreate containing that name.
     */
    private void initView() {
        username = (EditText) findViewById(CommonUtils.getResourceById(getApplicationContext(), "login_name"));
        password = (EditText) findViewById(CommonUtils.getResourceById(getApplicationContext(), "login_password"));
        TextView mVersionTv = findViewById(CommonUtils.getResourceById(getApplicationContext(), "version_name"));
        mVersionTv.setText(getVersionName());

        loginLayout = (LinearLayout) findViewById(CommonUtils.getResourceById(getApplicationContext(), "login_layout"));
        touristLoginBtn = (Button) findViewById(CommonUtils.getResourceById(getApplicationContext(), "tourist_login"));
        // When tourist login is off, the button gets zero width and zero weight, and the parent's
        // weight sum drops to 1 so the remaining login button fills the row.
        if(!loginService.getTouristLogin()){
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 0;
            touristLoginBtn.setLayoutParams(params);
            loginLayout.setWeightSum(1);
        }

        otherLoginLayout = (LinearLayout) findViewById(CommonUtils.getResourceById(getApplicationContext(), "otherloginLayout"));
        wxLoginLayout = (RelativeLayout) findViewById(CommonUtils.getResourceById(getApplicationContext(), "wechat_login_layout"));
        qqLoginLayout =(RelativeLayout)findViewById(CommonUtils.getResourceById(getApplicationContext(), "qq_login_layout"));
        taptapLoginLayout =(RelativeLayout)findViewById(CommonUtils.getResourceById(getApplicationContext(), "taptap_login_layout"));

        //显示隐藏登录方式
        int count=1;
        // count starts at 1 and each enabled third-party option adds 1; for example, with WeChat
        // and QQ on and the other option off, the row's weight sum is 3. A disabled option gets
        // zero width and zero weight so it takes no space.
        if(!loginService.getWXLogin()){
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 0;
            wxLoginLayout.setLayoutParams(params);
        }else{
            count ++;
        }
        if(!loginService.getQQLogin()){
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 0;
            qqLoginLayout.setLayoutParams(params);
        }else{
            count ++;
        }
        if(!loginService.getTapTapLogin()){
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 0;
            taptapLoginLayout.setLayoutParams(params);
        }else{
            count ++;
        }
        otherLoginLayout.setWeightSum(count);

        // Resolved with the activity context rather than the application context used above; the
        // lookup is by the same resource name either way.
        mAgreementCheck=(CheckBox) findViewById(CommonUtils.getResourceById(this, "privacy_policy_agreement_checkbox"));

        mUserAgreementTv=(TextView) findViewById(CommonUtils.getResourceById(this, "user_agreement"));
        mPrivacyPolicyTv=(TextView) findViewById(CommonUtils.getResourceById(this, "privacy_policy"));

        // Starting unchecked keeps the box in step with isAgree's initial false.
        mAgreementCheck.setChecked(false);



    }
    /**
     * 校验手机号合法
     * @param value 手机号
     * @return true:合法;  false:不合法
     */
    public static boolean isChinaPhoneLegal(String value) {
        // Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more. For example,
        // 13912345678 passes, and 12345678901 fails on its second digit.
        Pattern pattern = Pattern.compile("^1([3-9])\\d{9}$");//验证手机号
        Matcher m = pattern.matcher(value);
        return m.matches();
    }
    /**
     * 用户名密码合法性判断
     */
    private boolean isLoginAllow() {
        // Checks run in order and stop at the first failure, each showing its own toast. An
        // account must be a phone number or pass CommonUtils.isUserName, and must be 6 to 20
        // characters long; an 11-digit phone number therefore passes the length check. The
        // password must be 7 to 20 characters.
        if (username.getText() != null && password.getText() != null) {
            String account = username.getText().toString();
            String userPassword = password.getText().toString();

            if (account.equals("")) {
                UiUtil.showToast(this,"用户名不能为空");
                return false;
            }
            if (userPassword.equals("")) {
                UiUtil.showToast(this,"密码不能为空");
                return false;
            }
            // 判断是否为手机号或用户名
            if (!isChinaPhoneLegal(account) && !CommonUtils.isUserName(account)) {
                UiUtil.showToast(this,"请输入包含字母的用户名或者手机号");
                return false;
            }
            //判断用户名或手机号长度是否正确
            if (account.length() < 6 || account.length() > 20) {
                UiUtil.showToast(CommonUtils.getResourceByString(this,"bradaria_prompt_name_error"));
                return false;
            }
            //判断密码长度是否正确
            if (userPassword.length() < 7 || userPassword.length() > 20) {
                UiUtil.showToast(CommonUtils.getResourceByString(this,"bradaria_prompt_password_error"));
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult to recognise the storage permission
     * result.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL = 1000;
    /**
     * If the permission is already held, the flag is set at once. Otherwise it is set only if the
     * later result grants it, and a denial leaves it untouched.
     */
    private void requestWrite() {
        if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL);
        }else{
            PasswordUtils.setPermission(true);
        }

    }

    /**
     * Below Android M, permissions are granted at install time, so the runtime check is skipped
     * and reported as granted.
     */
    public boolean checkPermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void clickHandler(View view){
        // Rapid repeat taps are dropped before any branch runs.
        if(CommonUtils.isFastClick()){return;}
        // The close check is a separate if, not part of the else-if chain below, so it needs no
        // agreement. It cancels any pending login callback before finishing.
        if(view.getId()== CommonUtils.getResourceById(this.getApplicationContext(),"close")){
            if(loginService.getLoginCallback()!=null){
                loginService.getLoginCallback().cancel();
            }
            finish();
        }
        if(view.getId() ==CommonUtils.getResourceById(this.getApplicationContext(),"login")){
            // Every branch except close shows the same agreement toast and stops here until the
            // box is ticked.
            if (isAgree == false){
                UiUtil.showToast("请先阅读并同意《用户隐私协议》");
                return;
            }
            if(isLoginAllow()){
                loginService.setLoginSource("Simba");
                // The loading dialog is attached to initService's activity, not to this one.
                LoadingDialog.show(initService.getActivity(), SDKStringConfig.HINT_LOGIN_LOADING);
                try {
                    loginService.login(username.getText().toString(),password.getText().toString());
                }catch (Exception e){
                    exceptionHandler.handle(e);
                }
                // Runs after the try/catch, so the account is stored even when login threw and the
                // exception was handled.
                PasswordUtils.addOneUser(username.getText().toString(),password.getText().toString());
            }
        }else if(view.getId() ==CommonUtils.getResourceById(this.getApplicationContext(),"tourist_login")){
            if (isAgree == false){
                UiUtil.showToast("请先阅读并同意《用户隐私协议》");
                return;
            }

            // Shows a confirmation dialog before entering tourist mode; this branch does not start
            // tourist login itself.
            TouristLoginDialog.InitDialog(this, "您将使用<游客登录>的游戏体验模式，根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》的要求，该模式下您只有一个小时的游戏体验时间，并且在该模式下您将无法使用付费功能，确定进入游客体验模式吗？")
                    .show();
        }else if(view.getId() ==CommonUtils.getResourceById(this.getApplicationContext(),"phone_register")){
            if (isAgree == false){
                UiUtil.showToast("请先阅读并同意《用户隐私协议》");
                return;
            }

            loginService.setClickVer(false);
            intent.setClass(this, PhoneRegisterActivity.class);
            startActivity(intent);
        }
        else if (view.getId() ==CommonUtils.getResourceById(this.getApplicationContext(),"btn_wechat_login")){
            if (isAgree == false){
                UiUtil.showToast("请先阅读并同意《用户隐私协议》");
                return;
            }

            loginService.setTouristMode(false);
            initService.setIsBindGuest(false);
            wxLogin();
        }
        else if (view.getId() ==CommonUtils.getResourceById(this.getApplicationContext(),"btn_qq_login")){
            if (isAgree == false){
                UiUtil.showToast("请先阅读并同意《用户隐私协议》");
                return;
            }

            // Without a configured QQ app ID, mTencent was never created, so the user gets a
            // not-allowed toast instead.
            if(hasQQId){
                loginService.setTouristMode(false);
                QQLogin();
            }else{
                UiUtil.showToast(CommonUtils.getResourceByString(this,"bradaria_prompt_app_not_allow"));
            }
        }
        else if (view.getId() ==CommonUtils.getResourceById(this.getApplicationContext(),"btn_taptap_login")){
            if (isAgree == false){
                UiUtil.showToast("请先阅读并同意《用户隐私协议》");
                return;
            }

            loginService.setTouristMode(false);
            initService.setIsBindGuest(false);
            TapTapLogin();
        }
        else if (view.getId() ==CommonUtils.getResourceById(this.getApplicationContext(),"forgetPassword")){
            if (isAgree == false){
                UiUtil.showToast("请先阅读并同意《用户隐私协议》");
                return;
            }

            loginService.setClickVer(false);
            loginService.setLoginSource("Simba");
            intent.setClass(this, ResetPasswordActivity.class);
            startActivity(intent);
        }
    }

    //退出
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Back finishes the activity and cancels any pending login callback. Returning false
        // reports the key as not consumed, while all other keys go to the default handling.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            finish();
            if(loginService.getLoginCallback()!=null){
                loginService.getLoginCallback().cancel();
            }
            return false;
        }else{
            return super.onKeyDown(keyCode,event);
        }
    }
    /**
     * Only the storage request code is handled, and the flag is set only when the first result is
     * granted; an empty result array, as with a cancelled request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL: // 存储权限请求
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PasswordUtils.setPermission(true);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any OkHttp requests still running are cancelled before this screen builds.
        OkHttpUtils.cancelAll(); //取消所有Okhttp请求
        super.onCreate(savedInstanceState);

        // The services are fetched before setContentView and initView because initView reads
        // loginService's option flags.
        initService = SDKServicesManager.getInstance().initService();
        loginService = SDKServicesManager.getInstance().loginService();
        exceptionHandler = SDKServicesManager.getInstance().exceptionHandler();
        taptapServer = SDKServicesManager.getInstance().taptapService();
        setContentView(CommonUtils.getResourceByLayout(getApplicationContext(), "bradaria_login_act"));

        // The Tencent instance is built from the application context of initService's activity,
        // and only when the QQ app ID is non-empty.
        if(!StringUtils.isNullOrEmpty(initService.getQQAppId()))
        {
            hasQQId = true;
            mTencent = Tencent.createInstance(initService.getQQAppId(), initService.getActivity().getApplicationContext());
        }

        // initView must come before initListener, because the listeners attach to views that
        // initView looks up.
        initView();
        initListener();
        requestWrite();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first handed to Tencent.onActivityResultData with the shared listener,
        // so a QQ login result reaches mIUiListener.
        super.onActivityResult(requestCode,resultCode,data);
        // 当调用Qzone登录接口时，需在此处调用Tencent.onActivityResultData
        Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);

        // When the request and result codes are exactly this pair, the data is also passed to
        // Tencent.handleResultData with the same listener.
        if(requestCode == 10100 &&
                resultCode == 11101){
            Tencent.handleResultData(data, mIUiListener);
        }
    }

    //授权后回调
    private IUiListener mIUiListener=new IUiListener() {

        //取消后调用
        @Override
        public void onCancel() {
            // Closes the dialog that QQLogin opened before showing the cancel message.
            LoadingDialog.close();
            UiUtil.showToast(SDKStringConfig.PROMPT_LOGIN_CANCEL);
        }
        //授权成功后调用
        @Override
        public void onComplete(Object o) {
            // The dialog closes as soon as authorization returns, so no loading dialog is shown
            // during the profile fetch and server login that follow.
            LoadingDialog.close();
            JSONObject jsonObject = (JSONObject)o;
            try {
                // Any missing key among openid, access_token and expires_in throws JSONException,
                // which is caught at the end and only printed, so login goes no further.
                final String openID = jsonObject.getString("openid");
                final String accessToken = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                mTencent.setOpenId(openID);
                mTencent.setAccessToken(accessToken, expires);
                // The open ID is also stored in TokenUtils, so it is kept even if the steps after
                // this fail.
                TokenUtils.setQQOpenID(openID);

                QQToken qqToken = mTencent.getQQToken();
                UserInfo userInfo = new UserInfo(getApplicationContext(), qqToken);
                // The profile request uses the token just set on mTencent, so setOpenId and
                // setAccessToken must run before getQQToken.
                userInfo.getUserInfo(new IUiListener(){

                    //获取到用户信息后登录
                    @Override
                    public void onComplete(Object o) {
                        // The request body carries the QQ access token in the password field and
                        // the raw profile object as qqInfo. A put that throws is only printed, and
                        // the request is still sent with whatever fields were added.
                        JSONObject postData = new JSONObject();
                        try {
                            postData.put("source", "QQ");
                            postData.put("platformId",openID);
                            postData.put("password", accessToken);
                            postData.put("qqInfo",o);
                            postData.put("appId",initService.getClientId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Uses the configured SDK login host when there is one, and otherwise a
                        // built-in default host, then appends the versioned login path.
                        String url = (initService.getSDKLoginHost() == null ? "https://login-sdk.example" : initService.getSDKLoginHost()) + "/simba-sdk/api/v1/login";
                        RequestBody requestBody = RequestBody.create(OkHttpUtils.JSON, String.valueOf(postData));
                        Request request = new Request.Builder()
                                .url(url)
                                .post(requestBody)
                                .build();
                        // Creates the shared OkHttp client on first use so that enqueue has a
                        // client even if none was set up earlier.
                        if (OkHttpUtils.okHttpClient == null){
                            OkHttpUtils.okHttpClient = new OkHttpClient();
                        }
                        // OkHttp runs these callbacks on its own worker threads, not the UI
                        // thread.
                        OkHttpUtils.okHttpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                if (!isFinishing()) {
                                    LoadingDialog.close();
                                }
                                // The failure toast is posted through initService's activity so it
                                // runs on the UI thread, and it is skipped when that activity is
                                // null.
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
                                try {
                                    // Any missing field or unparsable body throws here and goes to
                                    // exceptionHandler, and nothing in the login service is
                                    // called.
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    String subject = jsonObject.getString("subject");
                                    // payload arrives as a string holding JSON, so it is parsed a
                                    // second time. showId is optional and defaults to an empty
                                    // string.
                                    JSONObject payload = new JSONObject(jsonObject.getString("payload"));
                                    String showId = payload.has("showId") ? payload.getString("showId"):"";
                                    String password = jsonObject.getString("accessToken");
                                    String refreshToken = jsonObject.getString("refreshToken");
                                    String serviceTokens = jsonObject.getString("serviceTokens");
                                    loginService.onLoginSuccess(subject,showId,password,refreshToken,serviceTokens,"QQ");
                                    // Passes the part of subject after the first underscore; for
                                    // example, "qq_12345" gives "12345". A subject with no
                                    // underscore throws ArrayIndexOutOfBoundsException into the
                                    // catch, after onLoginSuccess has already run.
                                    loginService.thirdPartLoginSuccess(subject.split("_")[1],showId);}
                                catch (Exception e) {
                                    exceptionHandler.handle(e);
                                }
                            }
                        });
                    }

                    //如果授权出错则返回登录错误
                    @Override
                    public void onError(UiError uiError) {
                        UiUtil.showToast(SDKStringConfig.PROMPT_LOGIN_FAIL);
                    }

                    //如果授权取消则返回取消消息
                    @Override
                    public void onCancel() {
                        UiUtil.showToast(SDKStringConfig.PROMPT_LOGIN_CANCEL);
                    }
                    @Override
                    public void onWarning(int i) {UiUtil.showToast("QQ登录警告：" + i);}
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //如果授权出错则返回登录错误
        @Override
        public void onError(UiError uiError) {
            // Closes the dialog opened by QQLogin before reporting failure.
            LoadingDialog.close();
            UiUtil.showToast(SDKStringConfig.PROMPT_LOGIN_FAIL);
        }

        @Override
        public void onWarning(int i) {
            UiUtil.showToast("QQ登录警告：" + i);
        }
    };




    //微信登录
    public void wxLogin() {
        // Stops with a toast when the WeChat app is not installed, so no auth request is sent.
        if(!initService.getWeChatApi().isWXAppInstalled()){
            UiUtil.showToast(CommonUtils.getResourceByString(this,"bradaria_prompt_no_wechat_app"));
            return;
        }
        // Builds an auth request with the user-info scope and a fixed state string, sends it
        // through initService's WeChat API object, and only then shows the loading dialog.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk";
        initService.getWeChatApi().sendReq(req);
        LoadingDialog.show(this, CommonUtils.getResourceByString(this, "bradaria_hint_wechat_login"));
    }

    /**
     * Copies the checkbox's state into isAgree on every click, so ticking and unticking keep the
     * two in step.
     */
    private View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mAgreementCheck.isChecked()){
                isAgree = true;
            }
            else{
                isAgree = false;
            }
        }
    };
}
