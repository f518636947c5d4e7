/*
 * Screen that lets a guest user bind the account by phone, WeChat or QQ. The phone option opens
 * GuestPhoneRegisterActivity, and the WeChat option sends an auth request through initService's
 * WeChat API. The QQ path is a chain of callbacks: Tencent login, then a user-info query, then a
 * POST to the bind-guest-user endpoint; a success reply is passed to loginService as a finished
 * login. onCreate takes its services from SDKServicesManager, hides options that loginService
 * disables, and creates the Tencent client only when a QQ app id is set. Close and confirm cancel
 * the bind callback, while back cancels the login callback.
 */
package com.bradaria.sdkplay.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bradaria.newsdkplay.app.BindGuestCallback;
import com.bradaria.newsdkplay.app.ExceptionHandler;
import com.bradaria.newsdkplay.app.SDKServicesManager;
import com.bradaria.newsdkplay.services.InitService;
import com.bradaria.newsdkplay.services.LoginService;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.OkHttpUtils;
import com.bradaria.sdkplay.net.TokenUtils;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.utils.StringUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bradaria.sdkplay.view.LoadingDialog;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BindGuestActivity extends BaseActivity {

	/**
	 * This request code is matched again in onRequestPermissionsResult.
	 */
	private final static int PERMISSIONS_REQUEST_WRITE_EXTERNAL = 1000;

	/**
	 * Read from the "isExit" intent extra. When true, close and confirm end the whole process.
	 */
	private Boolean isExit = false;

	private BindGuestCallback bindGuestCallback;

	private LinearLayout allBindLayout;

	private RelativeLayout wxBindLayout;

	private RelativeLayout qqBindLayout;

	private InitService initService;

	private LoginService loginService;

	/**
	 * True only when a QQ app id is configured, which is also the only case where mTencent is
	 * created.
	 */
	private boolean hasQQId = false;

	public boolean isAgree = false;

	private Tencent mTencent;

	private ExceptionHandler exceptionHandler;

	/**
	 * First stage of QQ binding. It receives the Tencent login result directly and also through
	 * onActivityResult.
	 */
	private IUiListener mIUiListener = new IUiListener() {
		@Override
		public void onComplete(Object o) {
			// The loading dialog opened by QQLogin closes as soon as login returns, whatever
			// follows.
			LoadingDialog.close();
			JSONObject jsonResponse = (JSONObject) o;
			try {
				final String openID = jsonResponse.getString("openid");
				final String accessToken = jsonResponse.getString("access_token");
				final String expires = jsonResponse.getString("expires_in");
				// The openid and token must be set on the client before getQQToken builds the
				// token that UserInfo uses.
				mTencent.setOpenId(openID);
				mTencent.setAccessToken(accessToken, expires);
				/**
				 * openID登录
				 */
				TokenUtils.setQQOpenID(openID);
				QQToken qqToken = mTencent.getQQToken();
				UserInfo info = new UserInfo(getApplicationContext(), qqToken);
				info.getUserInfo(new IUiListener() {
					@Override
					public void onComplete(Object o) {
						JSONObject userInfo = new JSONObject();
						try {
							// The QQ access token is sent as password, and the raw user-info
							// object is nested as qqInfo. A failed put is only printed, and the
							// request is still sent with whatever was added.
							userInfo.put("deviceId", loginService.getDeviceId());
							userInfo.put("source", "QQ");
							userInfo.put("platformId", openID);
							userInfo.put("password", accessToken);
							userInfo.put("qqInfo", o);
							userInfo.put("appId", initService.getClientId());
							userInfo.put("payload", "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A fixed host is used when init supplied no login host, and the path is
						// appended to either one.
						String url = (initService.getSDKLoginHost() == null ? "https://login-api.example" : initService.getSDKLoginHost()) + "/simba-sdk/api/v1/bind-guest-user";
						RequestBody body = RequestBody.create(OkHttpUtils.JSON, String.valueOf(userInfo));
						final Request request = new Request.Builder()
							.addHeader("Authorization", "Bearer " + loginService.getSDKAccessToken())
							.url(url)
							.post(body)
							.build();

						// The shared client is created lazily and reused by later requests.
						if (OkHttpUtils.okHttpClient == null) {
							OkHttpUtils.okHttpClient = new OkHttpClient();
						}
						Call call = OkHttpUtils.okHttpClient.newCall(request);
						call.enqueue(new Callback() {
							@Override
							public void onFailure(Call call, IOException e) {
								// OkHttp calls back on a background thread, so the toast is posted
								// to the UI thread of initService's activity.
								if (!isFinishing()) {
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
								try {
									JSONObject jsonObject = new JSONObject(response.body().string());
									// A "code" field marks failure. Code 10005 gets its own long
									// toast and any other code gets a generic one; a reply with no
									// code is treated as success.
									if (jsonObject.has("code")) {
										final String code = jsonObject.getString("code");
										if (code.equals("10005")){
											initService.getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(initService.getActivity(), "该第三方账户已经注册过游戏，无法使用该账户绑定。", Toast.LENGTH_LONG).show();
												}
											});
										}else{
											initService.getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(initService.getActivity(), "绑定账号出错", Toast.LENGTH_LONG).show();
												}
											});
										}
									} else {
										String subject = jsonObject.getString("subject");
										// The payload arrives as JSON text inside a string field
										// and is parsed again. showId is optional and defaults to
										// "".
										JSONObject payload = new JSONObject(jsonObject.getString("payload"));
										String showId = "";
										if (payload.has("showId")) {
											showId = payload.getString("showId");
										}
										loginService.onLoginSuccess(subject, showId, jsonObject.getString("accessToken"),
											jsonObject.getString("refreshToken"),
											jsonObject.getString("serviceTokens"), "QQ");
										// The user id is the second underscore-separated part of
										// subject; for example, "u_42_x" gives "42". A subject
										// without an underscore throws here and goes to
										// exceptionHandler, like any parse error above.
										loginService.thirdPartLoginSuccess(subject.split("_")[1], showId);
									}
								} catch (Exception e) {
									exceptionHandler.handle(e);
								}
							}
						});
					}

					@Override
					public void onError(UiError uiError) {
						UiUtil.showToast(SDKStringConfig.PROMPT_LOGIN_FAIL);
					}

					@Override
					public void onCancel() {
						UiUtil.showToast(SDKStringConfig.PROMPT_LOGIN_CANCEL);
					}

					@Override
					public void onWarning(int i) {
						UiUtil.showToast("QQ登录警告：" + i);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError uiError) {
			LoadingDialog.close();
			UiUtil.showToast(SDKStringConfig.PROMPT_LOGIN_FAIL);
		}

		@Override
		public void onCancel() {
			LoadingDialog.close();
			UiUtil.showToast(SDKStringConfig.PROMPT_LOGIN_CANCEL);
		}

		@Override
		public void onWarning(int i) {
			UiUtil.showToast("QQ登录警告：" + i);
		}
	};

	private void QQLogin() {
		// The loading dialog is closed by mIUiListener on complete, error or cancel, but not on
		// warning.
		LoadingDialog.show(this, CommonUtils.getResourceByString(this, "bradaria_hint_qq_login"));
		mTencent.login(this, "all", mIUiListener);
	}

	private void requestWrite() {
		// Permission is requested only when it is missing; otherwise it is recorded at once. The
		// result of a request arrives in onRequestPermissionsResult.
		if (!checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
			requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, PERMISSIONS_REQUEST_WRITE_EXTERNAL);
		} else {
			PasswordUtils.setPermission(true);
		}
	}

	public boolean checkPermission(String permission) {
		// Below API 23 permissions are granted at install time, so the check always passes.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		} else {
			return this.checkSelfPermission(permission) ==
				PackageManager.PERMISSION_GRANTED;
		}
	}

	@Override
	public void clickHandler(View view) {
		// Close and confirm act the same way: they cancel the bind callback, exit if isExit is
		// set, and finish. These two checks are not chained with the else-if below.
		if (view.getId() == CommonUtils.getResourceById(getApplicationContext(), "close")) {
			if (bindGuestCallback != null) {
				bindGuestCallback.cancel();
			}
			if (isExit) {
				System.exit(0);
			}
			finish();
		}
		if (view.getId() == CommonUtils.getResourceById(getApplicationContext(), "confirm")) {
			if (bindGuestCallback != null) {
				bindGuestCallback.cancel();
			}
			if (isExit) {
				System.exit(0);
			}
			finish();
		}
		if (view.getId() == CommonUtils.getResourceById(getApplicationContext(), "phone_bind")) {
			loginService.setClickVer(false);
			Intent intent = new Intent();
			// The activity is started from initService's activity, not from this one.
			intent.setClass(initService.getActivity(), GuestPhoneRegisterActivity.class);
			initService.getActivity().startActivity(intent);
		} else if (view.getId() == CommonUtils.getResourceById(getApplicationContext(), "wechat_bind")) {
			loginService.setTouristMode(false);
			// Tourist mode is switched off and the bind flag is set before the WeChat request is
			// sent.
			initService.setIsBindGuest(true);
			wxLogin();
		} else if (view.getId() == CommonUtils.getResourceById(getApplicationContext(), "qq_bind")) {
			// Without a QQ app id mTencent is null, so a toast is shown instead of starting login.
			if (hasQQId) {
				loginService.setTouristMode(false);
				QQLogin();
			} else {
				UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_app_not_allow"));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the Tencent SDK deliver the login result to mIUiListener.
		Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
		// QQ login result codes
		if (requestCode == 10100) {
			if (resultCode == 11101) {
				Tencent.handleResultData(data, mIUiListener);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isAgree = true;
		// Pending OkHttp requests are cancelled before this screen is built.
		OkHttpUtils.cancelAll();
		super.onCreate(savedInstanceState);
		initService = SDKServicesManager.getInstance().initService();
		loginService = SDKServicesManager.getInstance().loginService();
		exceptionHandler = SDKServicesManager.getInstance().exceptionHandler();
		bindGuestCallback = loginService.getBindGuestCallback();
		setContentView(CommonUtils.getResourceByLayout(getApplicationContext(), "bradaria_bind_guest_user_act"));
		isExit = getIntent().getBooleanExtra("isExit", false);
		allBindLayout = (LinearLayout) findViewById(CommonUtils.getResourceById(getApplicationContext(), "all_bind_layout"));
		wxBindLayout = (RelativeLayout) findViewById(CommonUtils.getResourceById(getApplicationContext(), "wechat_bind_layout"));
		qqBindLayout = (RelativeLayout) findViewById(CommonUtils.getResourceById(getApplicationContext(), "qq_bind_layout"));
		// The weight sum counts the visible options: 2 with WeChat (1 without), plus 1 if QQ is
		// enabled. For example, both enabled gives 3 and neither gives 1.
		int weightSum = 2;
		if (loginService.getWXLogin()) {
			weightSum = 2;
		} else {
			weightSum = 1;
			// A hidden option gets zero width and zero weight, so it takes no space.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			param.weight = 0;
			wxBindLayout.setLayoutParams(param);
		}
		if (loginService.getQQLogin()) {
			weightSum++;
		} else {
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			param.weight = 0;
			qqBindLayout.setLayoutParams(param);
		}
		allBindLayout.setWeightSum(weightSum);
		if (!StringUtils.isNullOrEmpty(initService.getQQAppId())) {
			hasQQId = true;
			// The Tencent client is built with the application context of initService's activity.
			mTencent = Tencent.createInstance(initService.getQQAppId(), initService.getActivity().getApplicationContext());
		}
		// The write permission is checked each time the screen is created.
		requestWrite();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the screen and cancels the login callback, not bindGuestCallback.
			this.finish();
			if (loginService.getLoginCallback() != null) {
				loginService.getLoginCallback().cancel();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				PasswordUtils.setPermission(true);
			}
		}
	}

	public void wxLogin() {
		// If WeChat is not installed, a toast is shown and no loading dialog appears.
		if (!initService.getWeChatApi().isWXAppInstalled()) {
			UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_no_wechat_app"));
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk";
		initService.getWeChatApi().sendReq(req);
		// The loading dialog is shown after the request is sent, and nothing in this class closes
		// it.
		LoadingDialog.show(this, CommonUtils.getResourceByString(this, "bradaria_hint_wechat_login"));
	}
}
