/*
 * Measures download speed by reading a received-traffic counter once a second on a Timer thread
 * and posting the text to the caller's Handler. startShowNetSpeed stores a baseline reading and
 * time, then schedules task, whose runs call showNetSpeed. Each run turns the KB gained since the
 * baseline into KB per second, moves the baseline forward and sends a Message with what 100.
 */
package com.britelin.spt.mobile.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class NetWorkSpeedUtils {

    private Context mContext;
    private Handler mHandler;
    private long lastTotalBytes = 0;
    private long lastTimeMillis = 0;

    public NetWorkSpeedUtils(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    // 每次计时触发时刷新网速
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            showNetSpeed();
        }
    };

    public void startShowNetSpeed() {
        lastTotalBytes = getTotalRxBytes();
        lastTimeMillis = System.currentTimeMillis();
        new Timer().schedule(task, 1000, 1000);
    }

    public long getTotalRxBytes() {
        return TrafficStats.getUidRxBytes(mContext.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);
        //转为KB
    }

    public void showNetSpeed() {
        long nowTotalBytes = getTotalRxBytes();
        long nowTimeMillis = System.currentTimeMillis();
        // Whole KB per second; e.g. 100 KB over 1100 ms gives 100000 / 1100 = 90, and the
        // remainder 1000 gives 1000 * 100 / 1100 = 90 on the next line, so the text is
        // "90.90kb/s".
        long oneSpeed = (nowTotalBytes - lastTotalBytes) * 1000 / (nowTimeMillis - lastTimeMillis);    //毫秒转换
        long twoSpeed = ((nowTotalBytes - lastTotalBytes) * 1000 % (nowTimeMillis - lastTimeMillis)) * 100 / (nowTimeMillis - lastTimeMillis);    //毫秒转换

        lastTotalBytes = getTotalRxBytes();
        lastTimeMillis = System.currentTimeMillis();
        Message message = new Message();
        message.what = 100;
        message.obj = oneSpeed + "." + String.format("%02d", twoSpeed) + "kb/s";
        mHandler.sendMessage(message);
    }
}
