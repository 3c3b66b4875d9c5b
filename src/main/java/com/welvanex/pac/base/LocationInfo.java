/*
 * Mutable bean describing one location. It holds identifiers, names and initials in two languages,
 * its list of SceneInfo entries, and server and FTP connection strings. It has no logic: each
 * getter returns its field as stored and each setter overwrites it without checks, so unset fields
 * read as null. The scenes list is kept by reference, so changes made through the list from
 * getScenes_list show up here and in any other holder of that list.
 */
package com.welvanex.pac.base;

import java.util.List;

public class LocationInfo
{

    private String id;
    private String name;
    private String prefix;
    /**
     * letter, firstLetter and firstLetterEn are independent fields; none is derived from name or
     * nameEN.
     */
    private String letter;
    private String firstLetter;
    private List<SceneInfo> scenesList;

    private String nameEN;

    private String firstLetterEn;

    /**
     * Connection details are stored as given strings; nothing here opens a connection or checks
     * the values.
     */
    private String appServerIp;
    private String ftpServerIp;
    private String ftpUser;
    private String ftpPwd;

    public String getNameEN()
    {
        return nameEN;
    }

    public void setNameEN(String nameEN)
    {
        this.nameEN = nameEN;
    }

    /**
     * Accessor names differ from their fields: First_letter maps to firstLetter and Scenes_list
     * to scenesList. Renaming a field does not rename its accessor.
     */
    public String getFirstLetterEn()
    {
        return firstLetterEn;
    }

    public void setFirstLetterEn(String firstLetterEn)
    {
        this.firstLetterEn = firstLetterEn;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public String getLetter()
    {
        return letter;
    }

    public void setLetter(String letter)
    {
        this.letter = letter;
    }

    public String getFirst_letter()
    {
        return firstLetter;
    }

    public void setFirst_letter(String first_letter)
    {
        this.firstLetter = first_letter;
    }

    public List<SceneInfo> getScenes_list()
    {
        return scenesList;
    }

    public void setScenes_list(List<SceneInfo> scenes_list)
    {
        this.scenesList = scenes_list;
    }

    public String getAppServerIp()
    {
        return appServerIp;
    }

    public void setAppServerIp(String appServerIp)
    {
        this.appServerIp = appServerIp;
    }

    public String getFtpServerIp()
    {
        return ftpServerIp;
    }

    public void setFtpServerIp(String ftpServerIp)
    {
        this.ftpServerIp = ftpServerIp;
    }

    public String getFtpUser()
    {
        return ftpUser;
    }

    public void setFtpUser(String ftpUser)
    {
        this.ftpUser = ftpUser;
    }

    public String getFtpPwd()
    {
        return ftpPwd;
    }

    public void setFtpPwd(String ftpPwd)
    {
        this.ftpPwd = ftpPwd;
    }

}
