package io.brarerel.catifyme.Utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The repeating alarm that starts NotificationReceiver. Its PendingIntent exists only while the
 * alarm is set, so asking for it without creating it tells whether one is pending.
 */
public class NotificationScheduler {
    private static final String TAG = "NotificationScheduler";
    static final int NOTIFICATION_ID = 1;

    private Context mContext;
    private AlarmManager alarmManager;

    public NotificationScheduler(Context context) {
        mContext = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent getAlarmIntent(int flags) {
        return PendingIntent.getBroadcast(mContext, 0, new Intent(mContext, NotificationReceiver.class), flags);
    }

    /**
     * The frequency is the stored notificationFrequency value, an interval in milliseconds. Before
     * one is chosen it is "", and a day is used.
     */
    public void scheduleNotification(String frequency) {
        long interval = frequency.isEmpty() ? AlarmManager.INTERVAL_DAY : Long.parseLong(frequency);
        Log.i(TAG, "Every " + interval + " ms");
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval,
                getAlarmIntent(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public boolean isNotificationPending() {
        return getAlarmIntent(PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * Cancels the alarm and its PendingIntent, and removes a posted notification.
     */
    public void clear() {
        PendingIntent alarmIntent = getAlarmIntent(PendingIntent.FLAG_NO_CREATE);
        if (alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
            alarmIntent.cancel();
        }
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
