/*
 * Holds one program configuration record as a LitePal DataSupport entity, so each private field
 * becomes a column and an instance can be saved or queried as a row. Every value, including status
 * and the delete flag, is plain text with no parsing or checks, so null and empty strings are
 * stored as given. Instances are built only through the all-arguments constructor. After that, the
 * setters can change any single column.
 */
package com.britelin.spt.mobile.entity;

import org.litepal.crud.DataSupport;

/**
 * 名称:程序配置
 */

public class Configs extends DataSupport {

    private String valB;//配置内容2
    private String valE;//备用5
    private String status;//状态
    private String valD;//配置内容4
    private String operater;//操作人
    private String configKey;//配置KEY
    private String valA;//配置内容1
    /**
     * cid is an ordinary string column of its own. It is separate from the row id that LitePal
     * keeps for DataSupport entities.
     */
    private String cid;//id
    private String description;//描述
    private String valC;//配置内容3
    private String name;//名称
    private String val;//logo配置内容
    private String deleteFlag;//删除标志

    public String getValB() {
        return valB;
    }

    public void setValB(String valB) {
        this.valB = valB;
    }

    public String getValE() {
        return valE;
    }

    public void setValE(String valE) {
        this.valE = valE;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getValD() {
        return valD;
    }

    public void setValD(String valD) {
        this.valD = valD;
    }

    public String getOperater() {
        return operater;
    }

    public void setOperater(String operater) {
        this.operater = operater;
    }

    public String getConfigKey() {
        return configKey;
    }

    public void setConfigKey(String configKey) {
        this.configKey = configKey;
    }

    public String getValA() {
        return valA;
    }

    public void setValA(String valA) {
        this.valA = valA;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValC() {
        return valC;
    }

    public void setValC(String valC) {
        this.valC = valC;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(String deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    /**
     * This is the only constructor, so the class has no no-argument constructor and every instance
     * must receive all 13 values, any of which may be null. Parameters follow the field
     * declaration order rather than any grouping: valB comes first and valA seventh. Because all
     * of them are String, swapping two arguments still compiles and silently puts values in the
     * wrong columns.
     */
    public Configs(String valB, String valE, String status, String valD, String operater, String configKey, String valA, String cid, String description, String valC, String name, String val, String deleteFlag) {

        this.valB = valB;
        this.valE = valE;
        this.status = status;
        this.valD = valD;
        this.operater = operater;
        this.configKey = configKey;
        this.valA = valA;
        this.cid = cid;
        this.description = description;
        this.valC = valC;
        this.name = name;
        this.val = val;
        this.deleteFlag = deleteFlag;
    }


}
