/*
 * Shows a dialog listing stored users from a named layout. Tapping an entry logs in with that
 * user's name and password, then closes the dialog. The dialog is held in one static field: show()
 * first closes any earlier dialog, and close() dismisses and forgets it.
 */
package com.bradaria.sdkplay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradaria.newsdkplay.app.ExceptionHandler;
import com.bradaria.newsdkplay.app.SDKServicesManager;
import com.bradaria.newsdkplay.services.LoginService;
import com.bradaria.sdkplay.adapter.UsersAdapter;
import com.bradaria.sdkplay.open.info.User;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.DeviceUtils;

import java.util.List;

public class AccountListDialog {
    private static Dialog mDialog;

    /**
     * 隐藏/取消显示
     */
    public static void close() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared even when dismiss throws, so a failed dismiss does not block the next
                // show.
                mDialog = null;
            }
        }
    }

    /**
     * 显示
     */
    public static void show(Context context, final List<User> users) {
        close();
        try {
            if (context == null) {
                return;
            }
            // Silently skips restricted contexts without building a dialog.
            if (context.isRestricted()) {
                return;
            }

            View view = LayoutInflater.from(context).inflate(CommonUtils.getResourceByLayout(context, "bradaria_select_account_dialog"), null);
            ListView listView = (ListView) view.findViewById(CommonUtils.getResourceById(context, "lv_account_select"));
            listView.setAdapter(new UsersAdapter(context, users));
            mDialog = new Dialog(context, CommonUtils.getResourceByStyle(context, "AccountSelectDialog"));
            mDialog.setCancelable(true);
            // The content is 270 dp wide, and 96 dp high when there is at least one user; with
            // null or empty users it is 0 dp high. E.g. 3 users give 270 x 96 dp.
            int height = 0;
            if (users != null && users.size() > 0) {
                height = 96;
            }
            mDialog.setContentView(view, new ViewGroup.LayoutParams(DeviceUtils.dp2px(context, 270), DeviceUtils.dp2px(context, height)));
            mDialog.show();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (users != null) {
                        User user = users.get(position);
                        LoginService login = SDKServicesManager.getInstance().loginService();
                        ExceptionHandler handler = SDKServicesManager.getInstance()
                                .exceptionHandler();
                        try {
                            // A user name of exactly 11 characters sets login source "Simba"; any
                            // other length sets "Guest".
                            if (user.getUserName().length() == 11) {
                                login.setLoginSource("Simba");
                            } else {
                                login.setLoginSource("Guest");
                            }

                            login.login(user.getUserName(), user.getPas());
                        } catch (Exception e) {
                            // Login failures go to the shared exception handler, so the dialog
                            // still closes below.
                            handler.handle(e);
                        }
                    }
                    close();
                }
            });
        } catch (Exception e) {
            // Any failure while building leaves no dialog recorded, so close() has nothing to
            // dismiss.
            mDialog = null;
        }
    }
}
