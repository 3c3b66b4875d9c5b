/*
 * Mutable bean for one scene: id, name and English name, upload prefix, the id of its owning
 * location, and server and FTP connection strings. Getters return fields as stored and setters
 * overwrite them without checks, so unset fields read as null.
 */
package com.welvanex.pac.base;

public class SceneInfo {
    private String id;
    private String name;
    private String prefix;

    private String locationId;
    private String nameEN;


    /**
     * These are the same connection fields as in LocationInfo, held per scene, with no link or
     * fallback to the location's values.
     */
    private String appServerIp;
    private String ftpServerIp;
    private String ftpUser;
    private String ftpPwd;

    public String getNameEN() {
        return nameEN;
    }

    public void setNameEN(String nameEN) {
        this.nameEN = nameEN;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The Location_id accessors read and write the locationId field; renaming the field does not
     * rename them.
     */
    public String getLocation_id() {
        return locationId;
    }

    public void setLocation_id(String location_id) {
        this.locationId = location_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getAppServerIp() {
        return appServerIp;
    }

    public void setAppServerIp(String appServerIp) {
        this.appServerIp = appServerIp;
    }

    public String getFtpServerIp() {
        return ftpServerIp;
    }

    public void setFtpServerIp(String ftpServerIp) {
        this.ftpServerIp = ftpServerIp;
    }

    public String getFtpUser() {
        return ftpUser;
    }

    public void setFtpUser(String ftpUser) {
        this.ftpUser = ftpUser;
    }

    public String getFtpPwd() {
        return ftpPwd;
    }

    public void setFtpPwd(String ftpPwd) {
        this.ftpPwd = ftpPwd;
    }

}
