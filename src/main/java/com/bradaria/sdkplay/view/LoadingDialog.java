/*
 * Holds at most one full-screen loading dialog in static fields. Each show inflates a fresh view,
 * dismisses any dialog already held, then builds and shows a new one; close dismisses it and
 * forgets it. setText changes the hint on the most recently inflated view.
 */
package com.bradaria.sdkplay.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.StringUtils;

public class LoadingDialog {
    /**
     * The dialog currently held; it is null after close or after a failed show.
     */
    private static Dialog mDialog;
    private static View view;
    private static TextView hintTextView;

    public static void close() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Reset in finally, so a dismiss that throws still leaves no stale dialog behind.
                mDialog = null;
            }
        }
    }

    public static View getView() {
        return view;
    }

    public static void initFontScale(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // Forces font scale 1 on this context's resources, so the hint size ignores the system
        // font setting.
        config.fontScale = 1;
        DisplayMetrics metrics = res.getDisplayMetrics();
        res.updateConfiguration(config, metrics);
    }


    /**
     * Does nothing before the first show, and does nothing for a null hint.
     */
    public static void setText(String hint) {
        if (hintTextView != null && hint != null) {
            hintTextView.setText(hint);
        }
    }

    public static void show(Context context, int hint_res) {
        // Only this resource-id overload resets the font scale; the String overload does not.
        initFontScale(context);
        show(context, context.getString(hint_res));
    }

    public static void show(Context context, String hint) {
        try {
            // A null or restricted context shows nothing and leaves any current dialog on screen.
            if (context == null || context.isRestricted()) {
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(CommonUtils.getResourceByLayout(context, "bradaria_loading_dialog"), null);
            hintTextView = (TextView) view.findViewById(CommonUtils.getResourceById(context, "loading_hint_text"));
            // With an empty hint, the layout's own default text stays.
            if (!StringUtils.isNullOrEmpty(hint)) {
                hintTextView.setText(hint);
            }

            if (mDialog != null) {
                try {
                    mDialog.dismiss();
                    mDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mDialog = new Dialog(context, CommonUtils.getResourceByStyle(context, "CustomLoadingDialog"));
            // Touching outside cancels the dialog; the MATCH_PARENT params below make the content
            // fill its window.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mDialog.show();

        } catch (Exception e) {
            // After a failure mDialog is null, so a later close does nothing. view and
            // hintTextView may already point at the newly inflated view.
            mDialog = null;
        }
    }
}
