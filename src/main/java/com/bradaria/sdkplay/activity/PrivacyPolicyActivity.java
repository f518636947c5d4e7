/*
 * Shows the privacy policy page in a WebView and returns result code 888, with the launching
 * intent, whether the user taps close or presses back. The page address comes from app metadata
 * under `syxy_url`; if that is empty, a fixed default address is used. When the window regains
 * focus it switches to immersive full-screen.
 */
package com.bradaria.sdkplay.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.bradaria.newsdkplay.services.LocalStorageService;
import com.bradaria.sdkplay.utils.CommonUtils;

public class PrivacyPolicyActivity extends Activity {

    private void GoNextActivity(){
        setResult(888, getIntent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getResourceByLayout(this, "activity_privacy_policy"));

        WebView webView = (WebView) findViewById(CommonUtils.getResourceById(this, "wv_syxy"));
        String syxy_url = new LocalStorageService(this).getMetaData(this, "syxy_url");
        // An empty metadata value falls back to the built-in policy address.
        if (syxy_url.equals("")) syxy_url = "https://policy.example/privacy.html";
        webView.loadUrl(syxy_url);

        Button close = (Button)findViewById(CommonUtils.getResourceById(this, "close"));
        close.setOnClickListener(v -> GoNextActivity());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so it sets the same result as the close button instead of the
        // default cancel.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            GoNextActivity();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied each time focus returns, because the system can show the bars again; sticky
        // immersive mode needs API 19 (KitKat) or later.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
