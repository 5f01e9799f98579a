/*
 * Stores one piece of normal, no-anomaly evidence as a LitePal row: an id, a flag for whether
 * evidence was given, its explanation and media information. All four are text, with plain getters
 * and setters and no validation.
 */
package com.britelin.spt.mobile.entity;

import org.litepal.crud.DataSupport;

/**
 * 名称:正常、无异常证据
 */

public class Forensics extends DataSupport {
    private String f_id;	//id
    private String f_sfjz;	//是否举证
    private String f_jzsm;	//举证说明
    private String media;	//媒体信息

    public String getF_id() {
        return f_id;
    }
    public void setF_id(String f_id) {
        this.f_id = f_id;
    }
    public String getF_sfjz() {
        return f_sfjz;
    }
    public void setF_sfjz(String f_sfjz) {
        this.f_sfjz = f_sfjz;
    }
    public String getF_jzsm() {
        return f_jzsm;
    }
    public void setF_jzsm(String f_jzsm) {
        this.f_jzsm = f_jzsm;
    }
    public String getMedia() {
        return media;
    }
    public void setMedia(String media) {
        this.media = media;
    }
}
