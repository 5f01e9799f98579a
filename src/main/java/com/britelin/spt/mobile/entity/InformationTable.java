package com.britelin.spt.mobile.entity;

import org.litepal.crud.DataSupport;

/** LitePal cache of the boundary/stake JSON per user, for offline login (PersonnelStructure reuses this shape). */
public class InformationTable extends DataSupport {
    private String user_id;
    private long num;
    private String boundaryandStake;

    public void setUser_id(String user_id) { this.user_id = user_id; }
    public void setNum(long num) { this.num = num; }
    public String getBoundaryandStake() { return boundaryandStake; }
    public void setBoundaryandStake(String boundaryandStake) { this.boundaryandStake = boundaryandStake; }
}
