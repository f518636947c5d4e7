/*
 * Enforces play-time limits for an under-18 account. start() either shows a blocking notice for an
 * 18+ rated game, or asks the server whether today is a holiday and then starts a time-sync loop.
 * Each tick stores the server time (or the device time) in timeMillis, and checkUnderAgeTime()
 * uses that moment and isHoliday to decide whether play is allowed. An allowed check schedules the
 * next tick a minute later; a blocked check shows a notice and schedules nothing.
 */
package com.bradaria.antiaddiction.open;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bradaria.antiaddiction.network.ApiRequest;
import com.bradaria.antiaddiction.network.callback.Callback;
import com.bradaria.antiaddiction.view.MessageDialog;
import com.bradaria.newsdkplay.app.SDKServicesManager;
import com.bradaria.newsdkplay.services.InitService;
import com.bradaria.sdkplay.net.OkHttpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class IceAntiAddictionTimer {
    /**
     * When true, every successful sync replaces the server time with the device clock.
     */
    final boolean useLoaclTime;
    private final boolean rating18;
    private final Context mContext;
    private final String mGameId;
    private final String mGameSecret;
    private final int mAge;
    /**
     * Moment read by checkUnderAgeTime(); each sync callback writes it just before making that
     * call.
     */
    long timeMillis;
    /**
     * Cleared after the first allowed check, so the remaining-time notice shows only once per
     * instance.
     */
    private boolean isStart = true;
    /**
     * Set by checkHoliday() before the loop starts; any request or parse failure leaves it false,
     * so only Friday to Sunday count as play days.
     */
    boolean isHoliday = false;
    private boolean mIsLegal;

    public IceAntiAddictionTimer(Context context,
                                 int age) {
        InitService initService = SDKServicesManager.getInstance().initService();
        useLoaclTime = initService.getUseLocalTime();
        mContext = context;
        mGameId = initService.getClientId();
        mGameSecret = initService.getClientSecret();
        rating18 = initService.getRating18();
        mAge = age;
    }

    private void checkHoliday() {
        JSONObject data = new JSONObject();
        try {
            data.put("game_id", mGameId);
            data.put("game_secret", mGameSecret);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody
                .create(OkHttpUtils.JSON,
                        String.valueOf(data));

        // Every outcome starts the loop with no delay, so checks still run when the holiday
        // request fails.
        ApiRequest.holidayCheck(body, new Callback<JSONObject>() {
            @Override
            public void onSucc(JSONObject result) {
                try {
                    mIsLegal = result.getBoolean("is_legal");
                    isHoliday = mIsLegal;
                    startTimeTick(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    isHoliday = false;
                    startTimeTick(true);
                }
            }

            @Override
            public void onFailed(String failureCode, String failureMsg) {
                isHoliday = false;
                startTimeTick(true);
            }

            @Override
            public void onNetworkDisconnect() {
                isHoliday = false;
                startTimeTick(true);
            }
        });
    }

    final void checkUnderAgeTime() {
        boolean mIsTime = false;
        boolean is20 = false;
        int minutesLeft = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting and reparsing at second precision drops the milliseconds; the default
            // time zone applies both ways.
            String dateText = dateFormat.format(new Date(timeMillis)); // 按同步得到的时间计算
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateFormat.parse(dateText));
            // Calendar numbers days from Sunday = 1, so 6, 7 and 1 are Friday, Saturday and
            // Sunday.
            String week = cal.get(Calendar.DAY_OF_WEEK) + "";
            //判断是否为周五、周六、周日
            if (week.equals("6") || week.equals("7") || week.equals("1")) {
                mIsTime = true;
            }
            if (cal.get(Calendar.HOUR_OF_DAY) == 20) {
                is20 = true;
            }
            // Minutes until 21:00, e.g. 20:15 gives 45; seconds are ignored.
            minutesLeft = 60 - cal.get(Calendar.MINUTE);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Parsed as (not holiday and not Friday to Sunday) or not the 20:00 hour. E.g. Friday
        // 20:15 passes, a non-holiday Wednesday 20:15 is blocked, and Saturday 21:00 is blocked by
        // the hour. A ParseException leaves is20 false, which blocks.
        if (!isHoliday && !mIsTime || !is20) {
            MessageDialog.InitDialog(mContext, "您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》的要求，每周五、周六、周日和法定节假日每日晚20时至21时之外为健康保护时段。此时段本游戏将无法为未成年人用户提供任何形式的游戏服务。", true).show();
        } else {
            if (isStart) {
                String message = "您目前为未成年账号，已被纳入防沉迷系统。根据国家新闻出版署《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》的要求，仅每周五、周六、周日和法定节假日每日20时至21时提供1小时网络游戏服务。您今日游戏剩余时间" + minutesLeft + "分钟。";
                MessageDialog.InitDialog(mContext, message, false).show();
                isStart = false;
            }
            // Rescheduling only here keeps the check repeating each minute through the 20:00 hour.
            startTimeTick(false);
        }
    }

    private void startTimeTick(boolean isFirst) {
        // The first tick runs immediately; later ticks wait 60000 ms.
        int period = 1000 * 60;
        if (isFirst) {
            period = 0;
        }
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one.
        Handler handler = new Handler();
        handler.postDelayed(() -> ApiRequest.syncTime(new Callback<JSONObject>() {
            @Override
            public void onSucc(JSONObject result) {
                try {
                    String time = result.getString("time");
                    timeMillis = Long.parseLong(time);
                    // The server value is read first, so a missing "time" key falls to the catch
                    // and uses the device clock anyway.
                    if (useLoaclTime) {
                        timeMillis = System.currentTimeMillis();
                    }
                    Log.i("syncTimeFromService", "onSucc time: " + timeMillis);
                    checkUnderAgeTime();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("syncTimeFromService", "JSONException");
                    timeMillis = System.currentTimeMillis();
                    checkUnderAgeTime();
                }
            }

            @Override
            public void onFailed(String failureCode, String failureMsg) {
                Log.i("syncTimeFromService", "onFailed: " + failureMsg);
                timeMillis = System.currentTimeMillis();
                checkUnderAgeTime();
            }

            @Override
            public void onNetworkDisconnect() {
                Log.i("syncTimeFromService", "onNetworkDisconnect");
                timeMillis = System.currentTimeMillis();
                checkUnderAgeTime();
            }
        }), period);
    }

    public void start() {
        if (mAge < 18) {
            if (rating18) {
                // Rated-18 games block minors outright and never contact the holiday or time
                // services.
                MessageDialog.InitDialog(mContext, "您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》的要求，本游戏仅为18岁及以上用户提供服务，无法为未成年人用户提供任何形式的游戏服务。", true).show();
            } else {
                checkHoliday();
            }
        }
    }
}
