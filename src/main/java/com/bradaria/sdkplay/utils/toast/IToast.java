/*
 * Toast contract whose setters return an IToast, so settings chain before show; cancel takes it
 * down.
 */
package com.bradaria.sdkplay.utils.toast;

import android.view.View;

public interface IToast {
    void cancel();

    void show();

    IToast setDuration(long duration);

    IToast setGravity(int gravity, int xOffset, int yOffset);

    IToast setMargin(float horizontalMargin, float verticalMargin);

    IToast setText(String text);

    IToast setView(View view);
}
