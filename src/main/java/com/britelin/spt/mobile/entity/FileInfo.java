/*
 * A plain holder of one download's URL, its total length, and its start and now positions, with a
 * getter and setter for each field.
 */
package com.britelin.spt.mobile.entity;

/** Download progress row of DownloadUtils. */
public class FileInfo {
    private String url;
    private int length;
    private int start;
    private int now;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getLength() { return length; }
    public void setLength(int length) { this.length = length; }
    public int getStart() { return start; }
    public void setStart(int start) { this.start = start; }
    public int getNow() { return now; }
    public void setNow(int now) { this.now = now; }
}
