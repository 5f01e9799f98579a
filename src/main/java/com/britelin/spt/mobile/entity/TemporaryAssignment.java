/*
 * Holds one temporary task as a LitePal row. It stores the user and event ids, the event text, a
 * signature path, photo references, the text of an event awaiting verification, and whether
 * anomaly evidence exists. All values are strings except num, a long position number, and none are
 * validated.
 */
package com.britelin.spt.mobile.entity;

import org.litepal.crud.DataSupport;

/**
 * 名称:临时任务
 */

public class TemporaryAssignment extends DataSupport {
    private long num;//位置坐标
    private String user_id;//用户id
    private String event_id;//事务id
    private String question;//事务内容
    private String signaturepath;//签字路径
    /**
     * Both photo fields store text rather than image data. Their accessors keep the m prefix, as
     * in getmPhotoList1 and setmPhotoData.
     */
    private String mPhotoList1;//手机图片
    private String mPhotoData;// 刚拍的照片

    private String checkMsg;//待核事件内容
    /**
     * isEvidence is free text, so callers decide which values mean yes or no.
     */
    private String isEvidence;//有无异常证据

    public String getCheckMsg() {
        return checkMsg;
    }

    public void setCheckMsg(String checkMsg) {
        this.checkMsg = checkMsg;
    }

    public String getIsEvidence() {
        return isEvidence;
    }

    public void setIsEvidence(String isEvidence) {
        this.isEvidence = isEvidence;
    }

    public long getNum() {
        return num;
    }

    public void setNum(long num) {
        this.num = num;
    }

    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    public String getEvent_id() {
        return event_id;
    }
    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }
    public String getQuestion() {
        return question;
    }
    public void setQuestion(String question) {
        this.question = question;
    }
    public String getSignaturepath() {
        return signaturepath;
    }
    public void setSignaturepath(String signaturepath) {
        this.signaturepath = signaturepath;
    }
    public String getmPhotoList1() {
        return mPhotoList1;
    }
    public void setmPhotoList1(String mPhotoList1) {
        this.mPhotoList1 = mPhotoList1;
    }

    public String getmPhotoData() {
        return mPhotoData;
    }

    public void setmPhotoData(String mPhotoData) {
        this.mPhotoData = mPhotoData;
    }
}
