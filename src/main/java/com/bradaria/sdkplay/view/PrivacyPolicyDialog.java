/*
 * Shows the privacy policy page in a WebView inside a dialog, with a close button that dismisses
 * it. A weak static handle lets InitDialog reuse one dialog per context until dismiss clears it.
 * dismiss also tears down the WebView so its page and history are released.
 */
package com.bradaria.sdkplay.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.bradaria.sdkplay.utils.CommonUtils;

import java.lang.ref.WeakReference;

public class PrivacyPolicyDialog extends BaseDialog {
    private static WeakReference<PrivacyPolicyDialog> mInstance;
    private Context mContext;
    private WebView mWebView;

    private PrivacyPolicyDialog(Context context) {
        super(context);
        this.mContext = context;
        mInstance = new WeakReference<>(this);
    }

    public static PrivacyPolicyDialog InitDialog(Context context) {
        singleInstance(context);
        return mInstance.get();
    }

    private void initListener() {
        Button mCloseBtn = (Button) findViewById(CommonUtils.getResourceById(mContext, "close"));
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initView() {
        mWebView = (WebView) findViewById(CommonUtils.getResourceById(mContext, "wv_syxy"));
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // The page loads once per onCreate; a reused dialog keeps whatever the WebView already
        // shows.
        mWebView.loadUrl("https://sdkweb.example/privacy.html");
    }

    private static void singleInstance(Context context) {
        // A handle whose dialog was collected, or was built for another (e.g. destroyed) activity,
        // counts as none.
        if (mInstance == null || mInstance.get() == null || mInstance.get().mContext != context) {
            new PrivacyPolicyDialog(context);
        }
    }

    private void webViewClean() {
        if (mWebView != null) {
            // Blanks the page, then clears history and form data, and detaches the view from its
            // parent before destroying it.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.clearFormData();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            // Set to null so a second dismiss skips the cleanup. It is also null when dismiss
            // comes before onCreate, and the guard above then does nothing.
            mWebView = null;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleanup runs only after super.dismiss has closed the window.
        webViewClean();
        if (mInstance != null) {
            mInstance.clear();
            mInstance = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getResourceByLayout(mContext, "bradaria_agreement_act"));
        initView();
        initListener();
    }
}
