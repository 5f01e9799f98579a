/*
 * Keeps one image that has not been submitted yet as a LitePal row. It pairs the image's local and
 * server storage paths with a remote path, host, port, and FTP user name and password. The port is
 * text, so any number parsing happens where the row is used.
 */
package com.britelin.spt.mobile.entity;

import org.litepal.crud.DataSupport;

public class UnsubmittedImagesTable extends DataSupport {
    private long num;//位置坐标
    private String user_id;
    private String Serverstoragepath;//服务器存放地址
    private String Localstoragepath;//图片本地存放地址
    private String remotePath;// 远程存放路径
    private String host;// 远程服务器地址
    private String port; // 端口号
    private String ftpName; // 远程服务器用户名
    private String psw; // 密码
    /**
     * A no-argument constructor lets LitePal or other reflective code create empty instances
     * before filling in fields.
     */
    public UnsubmittedImagesTable(){
        super();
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

    public String getServerstoragepath() {
        return Serverstoragepath;
    }
    /**
     * Assigns the capitalised field without this. because the lower-case parameter is a different
     * name in Java and does not shadow it. setLocalstoragepath follows the same pattern.
     */
    public void setServerstoragepath(String serverstoragepath) {
        Serverstoragepath = serverstoragepath;
    }
    public String getLocalstoragepath() {
        return Localstoragepath;
    }
    public void setLocalstoragepath(String localstoragepath) {
        Localstoragepath = localstoragepath;
    }
    public String getHost() {
        return host;
    }
    public void setHost(String host) {
        this.host = host;
    }
    public String getPort() {
        return port;
    }
    public void setPort(String port) {
        this.port = port;
    }
    public String getFtpName() {
        return ftpName;
    }
    public void setFtpName(String ftpName) {
        this.ftpName = ftpName;
    }
    public String getPsw() {
        return psw;
    }
    public void setPsw(String psw) {
        this.psw = psw;
    }
    public String getRemotePath() {
        return remotePath;
    }
    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }
}
