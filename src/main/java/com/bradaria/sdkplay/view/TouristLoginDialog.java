/*
 * Shows a message dialog that can start a guest login. Its message button dismisses the dialog,
 * shows a loading dialog, marks the login source as Guest and calls uniqueTouristLogin, which
 * posts device, channel and game identifiers to the server. The reply's username and password,
 * each given a guest prefix, go to loginService.guestRegister. On failure or a lost network, the
 * loading dialog closes, the login callback hears of it and the user sees a message.
 */
package com.bradaria.sdkplay.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradaria.newsdkplay.app.ExceptionHandler;
import com.bradaria.newsdkplay.app.SDKServicesManager;
import com.bradaria.newsdkplay.services.InitService;
import com.bradaria.newsdkplay.services.LoginService;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.Callback;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.DeviceUtils;
import com.bradaria.sdkplay.utils.GetCannelUtils;
import com.bradaria.sdkplay.utils.StringUtils;
import com.bradaria.sdkplay.utils.UiUtil;

import java.lang.ref.WeakReference;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TouristLoginDialog extends BaseDialog {
    private static WeakReference<TouristLoginDialog> mInstance;
    private final Context mContext;
    /**
     * Set once in the constructor; initView puts it into the message TextView.
     */
    private final String mMsgStr;
    /**
     * Fetched in onCreate; the message button uses its activity to host the loading dialog.
     */
    private InitService initService;
    private LoginService loginService;
    private ExceptionHandler exceptionHandler;

    /**
     * messageStr becomes the dialog body. InitDialog called for the same context while an instance
     * exists keeps the old message.
     */
    private TouristLoginDialog(Context context, String messageStr) {
        super(context);
        this.mContext = context;
        this.mMsgStr = messageStr;
        mInstance = new WeakReference<>(this);
    }

    public static TouristLoginDialog InitDialog(Context context, String messageStr) {
        singleInstance(context, messageStr);
        return mInstance.get();
    }

    private void initListener() {
        Button mCloseBtn = (Button) findViewById(CommonUtils.getResourceById(mContext, "close"));
        Button messageClose = (Button) findViewById(CommonUtils.getResourceById(mContext, "messageClose"));
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This close button only dismisses; no login callback is notified.
                dismiss();
            }
        });
        messageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order is dismiss, loading dialog, source flag, then request; the request's
                // failure handlers close the loading dialog again.
                dismiss();
                LoadingDialog.show(initService.getActivity(), CommonUtils.getResourceByString(initService.getActivity(), "bradaria_hint_tourist_login"));
                loginService.setLoginSource("Guest");
                uniqueTouristLogin();
            }
        });
    }

    private void initView() {
        TextView mSecondDialogTip = (TextView) findViewById(CommonUtils.getResourceById(mContext, "tv_aa_msg"));
        mSecondDialogTip.setText(mMsgStr);
    }

    private static void singleInstance(Context context, String messageStr) {
        // A handle whose dialog was collected, or was built for another (e.g. destroyed) activity,
        // counts as none.
        if (mInstance == null || mInstance.get() == null || mInstance.get().mContext != context) {
            new TouristLoginDialog(context, messageStr);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mInstance != null) {
            mInstance.clear();
            mInstance = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getResourceByLayout(mContext, "bradaria_message_dialog"));
        initService = SDKServicesManager.getInstance().initService();
        loginService = SDKServicesManager.getInstance().loginService();
        exceptionHandler = SDKServicesManager.getInstance().exceptionHandler();
        initView();
        initListener();
    }

    public synchronized void uniqueTouristLogin() {
        // The local initService shadows the field. loginService and exceptionHandler are fetched
        // again, so the callbacks below use these values.
        InitService initService = SDKServicesManager.getInstance().initService();
        loginService = SDKServicesManager.getInstance().loginService();
        exceptionHandler = SDKServicesManager.getInstance().exceptionHandler();

        // Each identifier is passed through StringUtils.trimNull before it is added; login_type is
        // a fixed literal.
        FormBody.Builder builder = new FormBody.Builder()
                .add("device_id", StringUtils.trimNull(DeviceUtils.getDeviceToken(initService.getActivity())))
                .add("channel", StringUtils.trimNull(GetCannelUtils.getChannelName(initService.getActivity())))
                .add("login_type", "stang_alone")
                .add("game_id", StringUtils.trimNull(initService.getClientId()));

        // The device token is read again and passed as its own argument next to the form body.
        ApiRequest.createUniqueTourist(builder.build(), DeviceUtils.getDeviceToken(initService.getActivity()), new Callback<JSONObject>() {
            @Override
            public void onFailed(String errorCode, String errorMsg) {
                // Closes the loading dialog before the callback and the message; UiUtil.showToUser
                // receives the error code.
                LoadingDialog.close();
                if (loginService.getLoginCallback() != null) {
                    loginService.getLoginCallback().fail(errorCode, errorMsg);
                }
                UiUtil.showToUser(initService.getActivity(), errorCode);
            }

            @Override
            public void onSucc(JSONObject object) {
                try {
                    // Both credentials get the prefix; a server username of 123 becomes guest123.
                    String ice_username = "guest" + object.getString("username");
                    String ice_password = "guest" + object.getString("password");
                    // Errors from guestRegister go to the exception handler. A missing username or
                    // password field lands in the outer catch instead, which also closes the
                    // loading dialog.
                    try {
                        loginService.guestRegister(ice_username, ice_password);
                    } catch (Exception e) {
                        exceptionHandler.handle(e);
                    }
                } catch (JSONException e) {
                    LoadingDialog.close();
                    exceptionHandler.handle(e);
                }
            }

            @Override
            public void onNetworkDisconnect() {
                // A lost network reports the init service's unknown-host code with the
                // network-unavailable text, then shows that text as a toast.
                LoadingDialog.close();
                if (loginService.getLoginCallback() != null) {
                    loginService.getLoginCallback().fail(initService.getUNKNOWN_HOST_EXCEPTION(), SDKStringConfig.NETWORK_UNAVAILABLE);
                }
                UiUtil.showToast(initService.getActivity(), SDKStringConfig.NETWORK_UNAVAILABLE);
            }
        });
    }
}
