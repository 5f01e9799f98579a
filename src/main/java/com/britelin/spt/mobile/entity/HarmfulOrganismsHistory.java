/*
 * Records one history entry for a harmful-organism patrol task as a LitePal row, holding a time, a
 * task id, a position number and a read marker.
 */
package com.britelin.spt.mobile.entity;

import org.litepal.crud.DataSupport;

/**
 * 名称:有害生物防治巡查历史
 */

public class HarmfulOrganismsHistory extends DataSupport {
    private String time;
    /**
     * New entries start with the text "0", so a row saved without calling setReading keeps that
     * value.
     */
    private String reading="0";//是否读取
    private String TaskId;//任务id
    private int num;//责任区位置坐标
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTaskId() {
        return TaskId;
    }

    public void setTaskId(String taskId) {
        TaskId = taskId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getReading() {
        return reading;
    }

    public void setReading(String reading) {
        this.reading = reading;
    }
}
