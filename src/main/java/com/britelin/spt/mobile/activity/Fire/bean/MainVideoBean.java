package com.britelin.spt.mobile.activity.Fire.bean;

/**
 * One entry of the video list. The constructor takes the row's cover, stream address, title,
 * type, cover picture and video size; the screens read only the stream address.
 */
public class MainVideoBean {
    private final String videoUrl;

    public MainVideoBean(int coverRes, String videoUrl, String title, String type, String coverUrl,
                         int videoWidth, int videoHeight) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
