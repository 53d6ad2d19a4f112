/*
 * Holds one installed app's name, package, version, icon and install time, filled through setters;
 * within this class the fields are read only by toString.
 */
package br.zaldetro.controlmobile.utils;

import android.graphics.drawable.Drawable;

/**
 * An installed app, as GlobalUtil.getPackages lists it.
 */
public class PInfo {

    private String appname;
    private String pname;
    private String versionName;
    private int versionCode;
    /**
     * The icon and install time are stored but never appear in the toString text.
     */
    private Drawable icon;
    private long installTime;

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    /**
     * Name, package and version, e.g. "Agenda br.exemplo.agenda 1.2 (12)".
     */
    @Override
    public String toString() {
        // Null fields print as "null" because string concatenation converts them that way.
        return appname + " " + pname + " " + versionName + " (" + versionCode + ")";
    }
}
