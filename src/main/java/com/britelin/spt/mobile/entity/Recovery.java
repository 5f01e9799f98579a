/*
 * Records the return of one camera as a LitePal row. It holds the recovery number, which camera
 * and camera number, when and by whom it was returned, and notes on damage, remaining storage and
 * remaining battery, plus a free remark and an image field. Every value is text, so dates,
 * capacities and battery levels are stored exactly as the caller formats them. Null or empty
 * strings pass through the setters unchanged.
 */
package com.britelin.spt.mobile.entity;

import org.litepal.crud.DataSupport;

/**
 * 名称:回收表
 */

public class Recovery extends DataSupport {
    private String recfun;	//回收编号
    private String recycleCamera;	//回收摄像机
    private String cameraId;	//摄像头编号
    private String recycleDate;	//回收时间
    private String damage;	//回收备注损坏情况
    private String remainingMemory;	//回收备注剩余容量
    private String remainingBattery;	//回收备注剩余电池
    private String recycleUser;	//回收人
    private String remarke;	//备注
    /**
     * img holds the image reference as a string. This class loads or checks no file or image data.
     */
    private String img;	//回收摄像头

    public String getRecfun() {
        return recfun;
    }

    public void setRecfun(String recfun) {
        this.recfun = recfun;
    }

    public String getRecycleCamera() {
        return recycleCamera;
    }

    public void setRecycleCamera(String recycleCamera) {
        this.recycleCamera = recycleCamera;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getRecycleDate() {
        return recycleDate;
    }

    public void setRecycleDate(String recycleDate) {
        this.recycleDate = recycleDate;
    }

    public String getDamage() {
        return damage;
    }

    public void setDamage(String damage) {
        this.damage = damage;
    }


    public String getRemainingMemory() {
        return remainingMemory;
    }

    public void setRemainingMemory(String remainingMemory) {
        this.remainingMemory = remainingMemory;
    }

    public String getRemainingBattery() {
        return remainingBattery;
    }

    public void setRemainingBattery(String remainingBattery) {
        this.remainingBattery = remainingBattery;
    }

    public String getRecycleUser() {
        return recycleUser;
    }

    public void setRecycleUser(String recycleUser) {
        this.recycleUser = recycleUser;
    }

    public String getRemarke() {
        return remarke;
    }

    public void setRemarke(String remarke) {
        this.remarke = remarke;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
