package com.britelin.spt.mobile.service;

/**
 * Leftover location wrapper that PatrolService still holds as a static field (never assigned there) and stops or
 * destroys when present. It only tracks whether it runs.
 */
public class MyLocationManager {
    private boolean started;

    public boolean isStart() {
        return started;
    }

    public void stop() {
        started = false;
    }

    public void destory() {
        stop();
    }
}
