package com.britelin.spt.mobile.entity;

/** EventBus message read by MainActivity.onEvent(GpsMessage). */
public class GpsMessage {
    private String name;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }
}
