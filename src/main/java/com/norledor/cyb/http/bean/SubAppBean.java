/*
 * Describes one sub-application, with its identity, version, download and open locations, bar
 * styles and two flags, and lets it travel between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, type first
 * and then appId, or values land in the wrong fields. Android uses CREATOR to rebuild instances
 * from a Parcel, and the setters fill instances built with the empty constructor.
 */
package com.norledor.cyb.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SubAppBean implements Parcelable{

    //子应用ID
    private String appId;
    //子应用类型
    private String type;
    //子应用版本
    private String appVersion;
    //子应用更新地址
    private String appDownUrl;
    //子应用名字
    private String appName;
    //子应用图标
    private String appIcon;
    //子应用打开的URl
    private String openUrl;

    private String statusBarStyle;

    private String navigationBarStyle;

    /**
     * Read through isNetworkAddress and written through setNetworkAddress; it is parcelled as a
     * single byte, like isChildRoute.
     */
    private boolean isNetworkAddress;

    private boolean isChildRoute;

    /**
     * Builds an instance with every field null or false, to be filled through the setters.
     */
    public SubAppBean() {
    }

    /**
     * Read order mirrors writeToParcel exactly. type comes before appId here, unlike the field
     * declaration order.
     */
    protected SubAppBean(Parcel in) {
        type = in.readString();
        appId = in.readString();
        appVersion = in.readString();
        appDownUrl = in.readString();
        appName = in.readString();
        appIcon = in.readString();
        openUrl = in.readString();
        statusBarStyle = in.readString();
        navigationBarStyle = in.readString();
        // Any non-zero byte reads back as true, while writeToParcel writes only 1 or 0.
        isNetworkAddress = in.readByte() != 0;
        isChildRoute = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field by name when unparcelling, so it must stay
     * public, static and final.
     */
    public static final Creator<SubAppBean> CREATOR = new Creator<SubAppBean>() {
        @Override
        public SubAppBean createFromParcel(Parcel in) {
            return new SubAppBean(in);
        }

        @Override
        public SubAppBean[] newArray(int size) {
            // Returns an array of nulls of the requested size, for Parcel to fill.
            return new SubAppBean[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppDownUrl() {
        return appDownUrl;
    }

    public void setAppDownUrl(String appDownUrl) {
        this.appDownUrl = appDownUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public boolean isNetworkAddress() {
        return isNetworkAddress;
    }

    public void setNetworkAddress(boolean networkAddress) {
        isNetworkAddress = networkAddress;
    }

    public String getStatusBarStyle() {
        return statusBarStyle;
    }

    public void setStatusBarStyle(String statusBarStyle) {
        this.statusBarStyle = statusBarStyle;
    }

    public String getNavigationBarStyle() {
        return navigationBarStyle;
    }

    public void setNavigationBarStyle(String navigationBarStyle) {
        this.navigationBarStyle = navigationBarStyle;
    }

    public boolean getIsChildRoute() {
        return isChildRoute;
    }

    public void setIsChildRoute(boolean isChildRoute) {
        this.isChildRoute = isChildRoute;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel, so no special content
        // flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // When adding a field, append a write here and a matching read at the same position in the
        // Parcel constructor.
        dest.writeString(type);
        dest.writeString(appId);
        dest.writeString(appVersion);
        dest.writeString(appDownUrl);
        dest.writeString(appName);
        dest.writeString(appIcon);
        dest.writeString(openUrl);
        dest.writeString(statusBarStyle);
        dest.writeString(navigationBarStyle);
        // Each boolean becomes one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (isNetworkAddress ? 1 : 0));
        dest.writeByte((byte) (isChildRoute ? 1 : 0));
    }
}
