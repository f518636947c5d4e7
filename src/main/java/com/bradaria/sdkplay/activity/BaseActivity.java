package com.bradaria.sdkplay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the SDK's screens: each is kept by ActivityManagerImpl while open, and views whose
 * layout names android:onClick="clickHandler" reach clickHandler.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagerImpl.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManagerImpl.removeActivity(this);
        super.onDestroy();
    }

    public void clickHandler(View v) {
    }
}
