package com.britelin.spt.mobile.entity;

/** Download progress row of DownloadUtils. */
public class FileInfo {
    private String url;
    private int length;
    private int start;

    public void setUrl(String url) { this.url = url; }
    public int getLength() { return length; }
    public void setLength(int length) { this.length = length; }
    public void setStart(int start) { this.start = start; }
}
