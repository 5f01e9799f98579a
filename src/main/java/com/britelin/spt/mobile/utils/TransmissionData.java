package com.britelin.spt.mobile.utils;

/** Holds one JSON string handed from one address-book screen to the next it starts. */
public class TransmissionData {
    private static final TransmissionData INSTANCE = new TransmissionData();
    private String data;

    public static TransmissionData getInstance() {
        return INSTANCE;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
