/*
 * Shows a dialog whose WebView loads a fixed agreement page and whose close button dismisses it.
 * The constructor records itself in a static weak handle, and InitDialog reuses that dialog only
 * for the same context. dismiss() destroys the WebView and clears the handle, so the next
 * InitDialog builds a new dialog rather than reusing one whose WebView is gone. The layout is
 * inflated in onCreate, before the views are looked up.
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

public class AgreementDialog extends BaseDialog {
    private static WeakReference<AgreementDialog> mInstance = null;
    private Context mContext;
    private WebView mWebView;

    private AgreementDialog(Context context) {
        super(context);
        this.mContext = context;
        // Registering here lets InitDialog return the new dialog right after construction.
        mInstance = new WeakReference<>(this);
    }

    /**
     * Reuses the live dialog for the same context, otherwise builds one.
     */
    public static AgreementDialog InitDialog(Context context) {
        singleInstance(context);
        return mInstance.get();
    }

    private void initListener() {
        Button button = (Button) this.findViewById(CommonUtils.getResourceById(mContext, "close"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initView() {
        mWebView = (WebView) this.findViewById(CommonUtils.getResourceById(mContext, "wv_syxy"));
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.loadUrl("http://sdkweb.example/agreement.html");
    }

    private static void singleInstance(Context context) {
        // A handle whose dialog was collected, or was built for another (e.g. destroyed) activity,
        // counts as none.
        if (mInstance == null || mInstance.get() == null || mInstance.get().mContext != context) {
            new AgreementDialog(context);
        }
    }

    /**
     * Blanks the page and clears history and form data. The WebView is then detached from its
     * parent before destroy, and the field is nulled so a second dismiss does nothing.
     */
    private void webViewClean() {
        if (null != mWebView) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.clearFormData();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }


    /**
     * 让dialog同时清除当前的以及：webview的资源，实例化的dialog
     */
    @Override
    public void dismiss() {
        // The handle is dropped after dismissing, so a later InitDialog creates a new dialog.
        super.dismiss();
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
        // Views are looked up only after setContentView, since before that they do not exist.
        initView();
        initListener();
    }
}
