/*
 * Carries version details with getters only, so its fields are filled only by reflective means
 * such as Gson or Java deserialization; being Serializable, it can be put whole into an Intent or
 * Bundle.
 */
package com.norledor.cyb.http.bean;

import java.io.Serializable;

/**
 * 版本信息
 */
public class ApkBean implements Serializable {
    private String version;
    private String url;
    private String downloadUrl;
    private String description;
    private int forcibly;
    private int forceUpdate;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getForcibly() {
        return forcibly;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }
}
