package com.britelin.spt.mobile.entity;

import org.litepal.crud.DataSupport;

/** LitePal table of search terms (SelectActivity's history). */
public class SelectHistory extends DataSupport {
    private String shname;

    public String getShname() { return shname; }
    public void setShname(String shname) { this.shname = shname; }
}
