/*
 * Plain holder for an ID string and a VStr string; the no-argument constructor leaves both null
 * until the setters run.
 */
package com.britelin.spt.mobile.utils;

public class SData {
    private String ID;
    private String VStr;
    
    public SData(){
    	
    }
    
    public SData(String id, String vstr){
    	this.ID = id;
    	this.VStr = vstr;
    }
    
    public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getVStr() {
		return VStr;
	}
	public void setVStr(String vStr) {
		VStr = vStr;
	}
}
