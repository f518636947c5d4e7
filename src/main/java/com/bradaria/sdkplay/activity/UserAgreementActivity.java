/*
 * Shows an agreement page in a WebView and reports back to the activity that started it when the
 * user leaves. onCreate finds the layout and views by name through CommonUtils, reads the page
 * address from metadata through LocalStorageService, and wires the close button. The close button
 * and the back key both go through GoNextActivity, so the caller gets the same result either way.
 * Each time the window regains focus, the system bars are hidden again.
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

public class UserAgreementActivity extends Activity {
    /**
     * Sets result code 888 with the launching intent attached, then closes, so the caller cannot
     * tell a close tap from a back press.
     */
    private void GoNextActivity() {
        setResult(888, getIntent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getResourceByLayout(UserAgreementActivity.this, "activity_user_agreement"));
        WebView wv = findViewById(CommonUtils.getResourceById(UserAgreementActivity.this, "wv_yhxy"));

        LocalStorageService service = new LocalStorageService(UserAgreementActivity.this);
        String yhxy_url = service.getMetaData(UserAgreementActivity.this,"yhxy_url");
        // An empty metadata value counts as not configured, so a fixed default page address is
        // loaded instead.
        if(yhxy_url.equals("")) {
            yhxy_url = "https://icesimbasdkweb.bradaria.com/userAgreement.html";
        }
        wv.loadUrl(yhxy_url);

        Button close = findViewById(CommonUtils.getResourceById(UserAgreementActivity.this, "close"));
        close.setOnClickListener((v) -> GoNextActivity());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //拦截返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GoNextActivity();
            // Returning true consumes the key, so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus gain so the bars are hidden again whenever the window comes
        // back to the front. The version check is there because the immersive sticky flag needs
        // API 19.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //隐藏虚拟按键，并且全屏
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
