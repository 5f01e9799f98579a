/*
 * Plain data holder for an icon entry: numeric id, name, path, statistical name and investigation
 * type, each with a getter and setter.
 */
package com.britelin.spt.mobile.activity.InvestigationMonitoring;

import android.os.Parcel;

public class Icon  {
    private int  iId;
    private String iName;
    private String ThePath;
    private String investigationType;
    private String StatisticalName;

    public String getInvestigationType() {
        return investigationType;
    }

    public void setInvestigationType(String investigationType) {
        this.investigationType = investigationType;
    }

    public String getStatisticalName() {
        return StatisticalName;
    }

    public void setStatisticalName(String statisticalName) {
        StatisticalName = statisticalName;
    }

    public String getThePath() {
        return ThePath;
    }

    public void setThePath(String thePath) {
        ThePath = thePath;
    }

    public Icon(){
    }
    /**
     * Sets all five fields at once.
     */
    public Icon(int id, String name,String path,String statisticalName,String investigationType){
        this.iId = id;
        this.iName = name;
        ThePath = path;
        StatisticalName = statisticalName;
        this.investigationType=investigationType;
    }

    /**
     * Reads the id first and then the name, in that order, from the parcel. The path, statistical
     * name and type stay null.
     */
    protected Icon(Parcel in) {
        iId = in.readInt();
        iName = in.readString();
    }



    public int getiId() { return iId; }
    public String getiName() { return iName; }

    public void setiId( int id) { iId = id; }
    public void setiName(String name) { iName = name; }

}
