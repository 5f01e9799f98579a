package com.britelin.spt.mobile.service;

/**
 * Leftover location wrapper that PatrolService still holds as a static field (never assigned there) and stops or
 * destroys when present. Nothing starts it, so it never runs.
 */
public class MyLocationManager {

    public boolean isStart() {
        return false;
    }

    public void stop() {
    }

    public void destory() {
    }
}
