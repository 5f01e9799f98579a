/*
 * Stores one chat message, or one time-separator row, as a LitePal row, with each private field as
 * a column and plain accessors to read or write them.
 */
package com.britelin.spt.mobile.entity;

import org.litepal.crud.DataSupport;

/** LitePal table of group-chat messages; a row with isTime "1" is only a time separator in the list. */
public class GroupChatTable extends DataSupport {
    private String jId;
    /**
     * recipientJId and notRead have setters but no getters in this class.
     */
    private String recipientJId;
    private String name;
    private String time;
    private String headImg;
    private String content;
    private String notRead;//"1" unread, "0" read
    /**
     * Like notRead, this flag is a String, so it is compared by text value such as "1" rather than
     * as a boolean.
     */
    private String isTime;

    public String getjId() { return jId; }
    public void setjId(String jId) { this.jId = jId; }
    public void setRecipientJId(String recipientJId) { this.recipientJId = recipientJId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getHeadImg() { return headImg; }
    public void setHeadImg(String headImg) { this.headImg = headImg; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public void setNotRead(String notRead) { this.notRead = notRead; }
    public String getIsTime() { return isTime; }
    public void setIsTime(String isTime) { this.isTime = isTime; }
}
