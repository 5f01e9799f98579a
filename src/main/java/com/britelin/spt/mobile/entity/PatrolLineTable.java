/*
 * Describes one point on a patrol task route as a LitePal row. It ties the point to a
 * responsibility area by polygonGid and region number, and carries its coordinates, task period
 * and cycle, and a finished-positioning flag. Coordinates and flags are kept as strings, so no
 * range or format check happens here. toString gives a readable dump of every field for logging or
 * debugging.
 */
package com.britelin.spt.mobile.entity;

import org.litepal.crud.DataSupport;

/**
 * 名称:巡查任务-路线
 */

public class PatrolLineTable extends DataSupport {
    private long num;//位置坐标
    private String polygonGid;//责任区id
    private String pointId;//路线id
    private String longitude;// 经度
    private String latitude;// 纬度
    private String period;  //工作任务期数
    private String time;     //工作任务周期
    private String is_finish;//是否完成定位
    private String regoin_number;//责任区编号
    private String point_name;//点名称
    /**
     * A no-argument constructor lets the class be created reflectively, as when LitePal builds
     * objects from query results.
     */
    public PatrolLineTable() {
        super();
    }

    @Override
    public String toString() {
        // Lists fields in declaration order and puts quotes around every string field. A null
        // string prints as null inside quotes, so it reads like the text null. For example, num 3
        // and pointId P1 with the rest unset gives PatrolLineTable{num=3, polygonGid='null',
        // pointId='P1', ...}.
        return "PatrolLineTable{" +
                "num=" + num +
                ", polygonGid='" + polygonGid + '\'' +
                ", pointId='" + pointId + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", period='" + period + '\'' +
                ", time='" + time + '\'' +
                ", is_finish='" + is_finish + '\'' +
                ", regoin_number='" + regoin_number + '\'' +
                ", point_name='" + point_name + '\'' +
                '}';
    }

    public String getPointId() {
        return pointId;
    }
    public void setPointId(String pointId) {
        this.pointId = pointId;
    }
    public String getPolygonGid() {
        return polygonGid;
    }
    public void setPolygonGid(String polygonGid) {
        this.polygonGid = polygonGid;
    }
    public long getNum() {
        return num;
    }
    public void setNum(long num) {
        this.num = num;
    }
    public String getLongitude() {
        return longitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    public String getLatitude() {
        return latitude;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public String getPeriod() {
        return period;
    }
    public void setPeriod(String period) {
        this.period = period;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getIs_finish() {
        return is_finish;
    }
    public void setIs_finish(String is_finish) {
        this.is_finish = is_finish;
    }
    public String getRegoin_number() {
        return regoin_number;
    }
    public void setRegoin_number(String regoin_number) {
        this.regoin_number = regoin_number;
    }

    public String getPoint_name() {
        return point_name;
    }

    public void setPoint_name(String point_name) {
        this.point_name = point_name;
    }
}
