package com.alvatec.applock.voicelock.model;

/**
 * An installed launcher app: package name, label and icon resource id (-1 = no icon to load).
 * Stored as JSON by DataLockApp, so the field names are the stored keys (keep them from
 * shrinking: -keep class com.alvatec.applock.voicelock.model.InfoApp { <fields>; <init>(); }).
 */
public class InfoApp {
    private String packageName;
    private String appName;
    private int idImage;

    public InfoApp() {
    }

    public InfoApp(String packageName, String appName, int idImage) {
        this.packageName = packageName;
        this.appName = appName;
        this.idImage = idImage;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public int getIdImage() {
        return idImage;
    }
}
