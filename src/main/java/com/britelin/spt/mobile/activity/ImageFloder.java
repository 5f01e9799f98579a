package com.britelin.spt.mobile.activity;

/**
 * One folder of the local image browser: its path, the first image in it and how many images it holds.
 */
public class ImageFloder {
    private String dir;
    private String firstImagePath;
    private int count;

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
