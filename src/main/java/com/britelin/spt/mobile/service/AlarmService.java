package com.britelin.spt.mobile.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.activity.SignInActivity;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.utils.SharePreferenceUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Sign-in reminder ("闹铃提醒", started by MainActivity on resume and by the patrol hub). An alarm is set for the next start of a workHours
 * window (valA morning, valB afternoon, each "HH:mm-HH:mm[&...]"); when it rings and the user has not signed in
 * (no task id), a notification leads to SignInActivity.
 */
public class AlarmService extends Service {
    static final String ACTION_REMIND = "com.britelin.spt.mobile.SIGN_IN_REMIND";
    private static final int NOTIFICATION_ID = 0x56;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_REMIND.equals(intent.getAction()) && TextUtils.isEmpty(SharePreferenceUtils.getTaskID(this))) {
            Intent signIn = new Intent(this, SignInActivity.class);
            Notification notification = new Notification.Builder(this).setAutoCancel(true).setSmallIcon(R.drawable.icon_spt)
                    .setContentTitle("考勤").setContentText("上班时间到了，请签到")
                    .setContentIntent(PendingIntent.getActivity(this, 0, signIn, 0)).build();
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        }
        long next = nextWindowStart();
        if (next > 0) {
            PendingIntent remind = PendingIntent.getService(this, 0, new Intent(this, AlarmService.class).setAction(ACTION_REMIND),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, next, remind);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Time of the next window start after now (tomorrow's first when today's have passed), or 0 without workHours. */
    private long nextWindowStart() {
        List<Configs> rows = DefineDBTools.getConfigsByDetailEnName(this, "workHours");
        if (rows == null || rows.isEmpty()) return 0;
        long now = System.currentTimeMillis(), best = 0;
        for (String hours : new String[]{rows.get(0).getValA(), rows.get(0).getValB()}) {
            if (TextUtils.isEmpty(hours)) continue;
            for (String window : hours.split("&")) {
                String[] hm = window.split("-")[0].trim().split(":");
                try {
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
                    c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    if (c.getTimeInMillis() <= now) c.add(Calendar.DAY_OF_MONTH, 1);
                    if (best == 0 || c.getTimeInMillis() < best) best = c.getTimeInMillis();
                } catch (RuntimeException e) {
                    // a malformed window is skipped
                }
            }
        }
        return best;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
