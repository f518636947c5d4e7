/*
 * Shows toasts and applies input filters for the SDK's screens. Messages come from server error
 * codes mapped to fixed text, from string resources, or from plain text. Each path ends in
 * showToast(Context, String), which displays a short platform Toast. The overloads that take no
 * usable context look up the activity held by the SDK init service and show nothing when it holds
 * none.
 */
package com.bradaria.sdkplay.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bradaria.newsdkplay.app.SDKServicesManager;
import com.bradaria.newsdkplay.services.InitService;
import com.bradaria.sdkplay.utils.toast.IToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class UiUtil {
    /**
     * When set, this toast is cancelled before and after each toast is shown, and by closeToast.
     */
    private static IToast TOAST;
    /**
     * Overwritten by each showToast overload that consults the SDK, so it holds the service looked
     * up last.
     */
    private static InitService initService;

    public static void closeToast() {
        if(TOAST!=null){
            TOAST.cancel();
        }
    }

    /**
     * The bounds are inclusive and come from getLeft, getRight, getTop and getBottom, which are
     * relative to the view's parent, so x and y must be in parent coordinates. Each call also logs
     * the horizontal values.
     */
    public static boolean contains(View v, int x, int y) {
        Log.i("UITest", "left = " + v.getLeft() + ",right = " + v.getRight() + ",x = " + x);
        return (v.getLeft() <= x) && (v.getRight() >= x) && (v.getTop() <= y)
                && (v.getBottom() >= y);
    }

    /**
     * 功能描述：根据错误码获取错误信息
     *
     * @param errorNum 错误码
     * @return {@link String } 错误信息
     */
    private static String getErrorMsg(String errorNum) {
        // Unknown codes fall through to an empty string, which showToUser replaces with its
        // generic message. A null code does not throw, because equals is called on the literal.
        if ("10001".equals(errorNum)) {
            return "手机号已被使用";
        } else if ("100001".equals(errorNum)) {
            return "手机号已被使用";
        } else if ("100002".equals(errorNum)) {
            return "用户名已经被使用";
        } else if ("100020".equals(errorNum)) {
            return "手机号已绑定别的账号";
        } else if ("100034".equals(errorNum)) {
            return "用户名或密码错误";
        } else if ("100043".equals(errorNum)) {
            return "用户名不存在";
        } else if ("100045".equals(errorNum)) {
            return "验证码错误";
        } else if ("100048".equals(errorNum)) {
            return "验证码过期";
        } else if ("100049".equals(errorNum)) {
            return "操作超时";
        } else if ("100050".equals(errorNum)) {
            return "账户已经绑定过手机号";
        } else if ("110001".equals(errorNum)) {
            return "用户不存在";
        } else if ("110002".equals(errorNum)) {
            return "输入的真是姓名格式错误";
        } else if ("110003".equals(errorNum)) {
            return "身份证号码格式错误";
        } else if ("110004".equals(errorNum)) {
            return "身份证号码已被使用";
        } else if ("110005".equals(errorNum)) {
            return "用户已认证";
        } else if ("110006".equals(errorNum)) {
            return "姓名与身份证号不匹配";
        } else if ("110011".equals(errorNum)) {
            return "用户未认证";
        } else if ("200016".equals(errorNum)) {
            return "验证码失效";
        } else if ("200015".equals(errorNum)) {
            return "用户名或密码错误";
        } else if ("200018".equals(errorNum)) {
            return "请勿频繁发送验证码";
        }
        return "";
    }

    public static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // Only an inserted chunk that is exactly one space is rejected. Pasted text with
                // spaces among other characters passes, and returning null keeps the input as
                // typed.
                if (source.toString().equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        // setFilters replaces every filter already on the view, including a length limit. This
        // method and the special-character one therefore overwrite each other.
        editText.setFilters(new InputFilter[]{filter});
    }

    public static void setEditTextInhibitInputSpeChat(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？  ]";
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(source.toString());

                // One match anywhere rejects the whole inserted chunk, so pasting text that
                // contains a single listed symbol inserts nothing.
                if (matcher.find( )){
                    return "";
                }
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter});
    }

    /**
     * 功能描述：根据错误码显示错误信息
     *
     * @param context 上下文
     * @param errorNum 错误码
     */
    public static void showToUser(Context context, String errorNum) {
        String errorMsg = UiUtil.getErrorMsg(errorNum);
        if (errorMsg.equals("")) {
            errorMsg = "未知错误";
        }
        // With a null context, the message is shown through the SDK activity instead.
        if (context != null) {
            showToast(context, errorMsg);
        } else {
            showToast(errorMsg);
        }
    }

    public static void showToast(int s) {
        initService = SDKServicesManager.getInstance().initService();
        if(initService.getActivity()!=null){
            // The resource is resolved against the SDK activity; nothing is shown when none is
            // held.
            String toastSdk = initService.getActivity().getString(s);
            showToast(toastSdk);
        }
    }

    public static void showToast(Context context, int s) {
        initService = SDKServicesManager.getInstance().initService();
        // Only the presence of the SDK activity is checked here. The string is resolved with the
        // given context and then displayed through the SDK activity by showToast(String).
        if(initService.getActivity()!=null){
            String toastSdk = context.getString(s);
            showToast(toastSdk);
        }
    }

    /**
     * 功能描述：显示提示文本
     *
     * @param context 上下文
     * @param text 要显示的提示文本
     */
    public static void showToast(Context context, String text) {
        // Empty text and the literal "null" are skipped, so no toast appears for them.
        if (!StringUtils.isNullOrEmpty(text)) {
            try {
                if (TOAST != null) {
                    TOAST.cancel();
                }
                // Any exception thrown while showing the toast is printed and swallowed.
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (TOAST != null) {
                    TOAST.cancel();
                }
            }
        }
    }

    public static void showToast(String s) {
        initService = SDKServicesManager.getInstance().initService();
        // Nothing is shown when the SDK holds no activity.
        if(initService.getActivity()!=null){
            showToast(initService.getActivity(), s);
        }
    }

}
