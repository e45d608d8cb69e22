/*
 * Measures how long a device on a channel whose code starts with "5" or "6" runs with a ready SIM
 * card, and raises a stored "actived" flag once a time limit is reached. For channel 5,
 * startActiveCounter schedules a repeating wake-up broadcast to CountAlarm. updateCountTime2 adds
 * one interval to the stored counter per call; when the limit is met it marks counting finished,
 * cancels that alarm and sets the flag. All progress lives in one private SharedPreferences file,
 * so it survives restarts. Push helpers decide the "isPush" value for the same channels, while
 * other channels always count as active and push-allowed.
 */
package com.sohu.newsclientChangshaNews.util;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sohu.newsclientChangshaNews.CountAlarm;
import com.sohu.newsclientChangshaNews.comm.NewsApp;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用来统计频道5和频道6的时长和促活信息
 *
 */
public class CountManager {
    private static final String TAG = "SOHU_CountManager";

    /**
     * channel code
     */
    public static final String CHANNEL_ACTIVED = "5";
    public static final String CHANNEL_SIX = "6";

    /**
     * the constants of counter and notify
     */
    public static final int TYPE_COUNTER = 0;
    public static final String TYPE_ACTIVED = "typeActived";
    public static final String TYPE_NOTIFY = "activeNotify";
    public static final int TYPE_NOTIFY_ENTER = 1;
    public static final int TYPE_SHOTCUT_ENTER = 0;
    public static final int pushAllowd = 0;
    public static final int pushWait = 1;
    public static final int pushRefused = 2;
    public static final int TYPE_NEXT_ALARM = 1;

    private static final String KEY_COUNT_PREF = "CountManager";
    private static final String KEY_COUNT_FINISHED = "countFinished";
    private static final String KEY_IS_ACTIVE = "isNetworkActived"; // 保存促活结果
    private static final String KEY_TIME_COUNTER = "timeCounter";
    private static final String KEY_PREVIOUS_ALARM = "previousAlarmTime";
    private static final String KEY_LAST_NO_TIME = "lastCancelTime";

    private static final String KEY_SEC_COUNT_FINISHED = "secCountFinished";
    private static final String KEY_SEC_PREVIOUS_ALARM = "secPreviousAlarmTime";
    private static final String KEY_SEC_TIME_COUNTER = "secTimeCounter";

    public static final String KEY_ALARM_INTENT = "keyAlarmIntent"; // alarm
    /**
     * Both the alarm period and the amount added to the counter by each update, so time is counted
     * in 15-minute steps.
     */
    private static final long DETECT_INTERVAL = 15 * 60 * 1000; // 15 MIN
    private static final long SEC_DETECT_INTERVAL = 60 * 1000;
    private static final long DETECT_INTERVAL_SIX =  5 * 60 * 1000; // 5 MIN

    private static final long SE_NOTIFY_INTERVAL = 120 * 1000;
    /**
     * With 15-minute steps this 180-minute limit is reached after 12 counted updates; the
     * 30-minute limit for channel 6 is reached after 2.
     */
    private static final long LIMIT_COUNT_HOURS = 180 * 60 * 1000; // 次数增加至3小时
    private static final long LIMIT_COUNT_HOURS_SIX = 30 * 60 * 1000; // 次数增加至30分钟

    private static final int FIRST_NOTIFY_ID = 1019;
    private static final int SECOND_NOTIFY_ID = 1079;

    private Context context = null;
    private SharedPreferences sharedPref = null;
    /**
     * Holds the first Context passed to getInstance for the life of the process.
     */
    private static CountManager manager = null;
    private AlertDialog alertDialog = null;
    private TelephonyManager telephony = null;

    private CountManager(Context context) {
        this.context = context;
        sharedPref = context.getSharedPreferences(KEY_COUNT_PREF,
                Context.MODE_PRIVATE);
        telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Lazily creates the single instance; once it exists, the context argument of later calls is
     * not used.
     */
    public static CountManager getInstance(Context context) {
        if (manager == null) {
            manager = new CountManager(context);
        }
        return manager;
    }

    /**
     * 获取是否达到上限时间
     */
    private boolean isUpTimeLine() {
        // A counter equal to the limit already counts as reached, e.g. 12 × 15 min = 180 min
        // returns true.
        if(Utility.getChannelNum(context).startsWith(CHANNEL_SIX)) {
            return sharedPref.getLong(KEY_TIME_COUNTER, 0) < LIMIT_COUNT_HOURS_SIX ? false : true;
        } else { // 其他频道，3小时
            return sharedPref.getLong(KEY_TIME_COUNTER, 0) < LIMIT_COUNT_HOURS ? false : true;
        }
    }

    // 注册alarm
    public void startActiveCounter() {
        // Only channel 5 registers the counter alarm.
        if (NewsApp.loadChannel().startsWith(CHANNEL_ACTIVED)) {

                // When counting is already finished, no alarm is set; setNetworkActived only
                // stores the flag for channel 5 if the SIM is ready, so the flag can still stay
                // false.
                if (sharedPref.getBoolean(KEY_COUNT_FINISHED, false)) {
                    if (!isNetworkActived())
                        setNetworkActived(true);
                } else {
                    AlarmManager alarmManager = (AlarmManager) context
                            .getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(context, CountAlarm.class);
                    intent.putExtra(KEY_ALARM_INTENT, TYPE_COUNTER);
                    // Resumes the 15-minute rhythm from the last recorded tick instead of
                    // restarting it at each launch.
                    long triggerTime = getTriggerTime(KEY_PREVIOUS_ALARM,
                            DETECT_INTERVAL);
                    // Request code 1020 must match the one used when cancelling in
                    // updateCountTime2; registering again with an equal PendingIntent replaces the
                    // earlier repeating alarm rather than adding a second one.
                    alarmManager.setRepeating(
                            AlarmManager.RTC_WAKEUP,
                            triggerTime,
                            DETECT_INTERVAL,
                            PendingIntent.getBroadcast(context, 1020, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT));

                }

        }
    }

    /**
     * 更新促活客户端时间长度
     */
    public void updateCountTime2() {

            // A tick while the SIM is not ready is not counted and does not move the stored tick
            // time.
            if (isSimCardOk()) {
                long nowValue = sharedPref.getLong(KEY_TIME_COUNTER, 0);
                sharedPref.edit().putLong(KEY_TIME_COUNTER, nowValue + DETECT_INTERVAL)
                        .commit();
                // getTriggerTime reads this timestamp to place the next registration relative to
                // the last tick.
                sharedPref.edit().putLong(KEY_PREVIOUS_ALARM, System.currentTimeMillis())
                        .commit();

                Log.i(TAG, "updateCountTime_nowValue:" + nowValue);
            }

            // Checked even when the SIM is not ready, so a counter that already reached the limit
            // still ends the counting.
            if (isUpTimeLine()) {

                sharedPref.edit().putBoolean(KEY_COUNT_FINISHED, true).commit();
                AlarmManager alarmManager = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(context, CountAlarm.class);
                // PendingIntent matching ignores extras, so this intent with the same target and
                // request code 1020 matches the alarm registered in startActiveCounter.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context, 1020, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                // 取消计时alarm
                alarmManager.cancel(pendingIntent);
                setNetworkActived(true);
            }

    }

    /**
     * 重新获取下次alarm的触发时间
     */
    private long getTriggerTime(String preKey, long interval) {
        // Example with a 15-minute interval: the last alarm was 10 min ago, so differ is 5 min and
        // the alarm fires in 5 min with the stored time kept. The last alarm was 20 min ago, so
        // differ is −5 min and the alarm fires in 15 min with the stored time reset to now.
        long current = System.currentTimeMillis();
        Log.i(TAG,
                "current:"
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                .format(new Date(current)));
        long triggerTime = current;

        long oldAlarm = sharedPref.getLong(preKey, 0);
        long distance = current - oldAlarm;
        // No stored tick yet: start a fresh interval and record now as its beginning.
        if (oldAlarm == 0) {
            // 初次启动
            triggerTime += interval;
            sharedPref.edit().putLong(preKey, current).commit();
        } else {
            long differ = interval - distance;
            // If the stored time lies in the future (differ > interval), neither branch runs and
            // the trigger time stays at now.
            if (differ >= 0 && differ <= interval) {
                // 距上次alarm未满一个间隔，补足剩余时间
                triggerTime += differ;
            } else if (differ < 0) {
                // 超过一个间隔，重新开始计时
                triggerTime += interval;
                sharedPref.edit().putLong(preKey, current).commit();
            }
        }

        return triggerTime;
    }

    /**
     * Only channels 5 and 6 read the stored flag; every other channel counts as active.
     */
    public boolean isNetworkActived() {
        if (Utility.getChannelNum(context).startsWith(CHANNEL_ACTIVED) || Utility.getChannelNum(context).startsWith(CHANNEL_SIX)) {
            return sharedPref.getBoolean(KEY_IS_ACTIVE, false);
        }
        return true;
    }

    public void setNetworkActived(boolean actived) {
        // Channel 6 stores the value unconditionally; channel 5 stores it only with a ready SIM,
        // and in all other cases the call has no effect.
        if(NewsApp.loadChannel().startsWith(CHANNEL_SIX)) {
            sharedPref.edit().putBoolean(KEY_IS_ACTIVE, actived).commit();
        } else if (NewsApp.loadChannel().startsWith(CHANNEL_ACTIVED) && isSimCardOk()) {
            sharedPref.edit().putBoolean(KEY_IS_ACTIVE, actived).commit();
        }
    }

    /**
     * Only the stored value pushAllowd counts as open, so pushWait and pushRefused both report
     * false.
     */
    public boolean isPushOpened() {
        if (NewsApp.loadChannel().startsWith(CHANNEL_ACTIVED) || NewsApp.loadChannel().startsWith(CHANNEL_SIX) ) {
            int pushSwitch = PersonalPreference.getInstance(context).getPushAllowed();
            return pushSwitch == pushAllowd;
        }
        return true;

    }

    /**
     * Other channels report pushAllowd whatever the stored preference holds.
     */
    public int getPushStatus() {
        if(NewsApp.loadChannel().startsWith(CHANNEL_ACTIVED) || NewsApp.loadChannel().startsWith(CHANNEL_SIX))
            return PersonalPreference.getInstance(context).getPushAllowed();
        else
            return pushAllowd;
    }

    public void setPushSwitcher(int switcher) {
        PersonalPreference.getInstance(context).setPushAllowed(switcher);
    }


    /**
     * For channels 5 and 6 with push not open, the caller's isPush is overridden with 0.
     */
    public void setPushValue(ContentValues values, int isPush) {
        if (NewsApp.loadChannel().startsWith(CHANNEL_ACTIVED) || NewsApp.loadChannel().startsWith(CHANNEL_SIX)) {
            if (getInstance(context).isPushOpened()) {
                values.put("isPush", isPush);
            } else {
                // 关闭
                values.put("isPush", 0);
            }
        } else {
            values.put("isPush", isPush);
        }
    }

    /**
     * Returns false for any SIM state other than READY and when the telephony call throws.
     */
    private boolean isSimCardOk() {
        boolean isOk = false;
        try {
            isOk = (telephony.getSimState() == TelephonyManager.SIM_STATE_READY) ? true
                    : false;
            // Diagnostic output only; the listener's value stays 0 until onSignalStrengthChanged
            // is called on it.
            System.out.println("Asu value:"
                    + MyPhoneStateListener.getListener().getLastAsu());
        } catch (Exception e) {
            // 捕获有可能出现的异常
            e.printStackTrace();
        }

        return isOk;
    }

    /**
     * Keeps the most recent asu signal value reported through onSignalStrengthChanged for later
     * reads by getLastAsu.
     */
    private static class MyPhoneStateListener extends PhoneStateListener {
        private static MyPhoneStateListener listener = null;
        private int asuValue = 0;

        public static MyPhoneStateListener getListener() {
            if (listener == null) {
                listener = new MyPhoneStateListener();
            }
            return listener;
        }

        @Override
        public void onSignalStrengthChanged(int asu) {
            asuValue = asu;
            System.out.println(">>>StrengthChanged_asu>>>:" + asu);
            super.onSignalStrengthChanged(asu);
        }

        public int getLastAsu() {
            return asuValue;
        }
    }

}
