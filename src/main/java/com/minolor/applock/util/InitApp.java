package com.minolor.applock.util;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One app row: icon, label, package name and whether the app is chosen for protection. The icon is
 * not serialized, so a list of rows can be handed to another screen in an intent.
 */
public class InitApp implements Serializable {
    private transient Drawable app_image;
    private String app_name;
    private String app_package;
    private boolean app_in_quae;

    public InitApp(Drawable app_image, String app_name, String app_package, boolean app_in_quae) {
        this.app_image = app_image;
        this.app_name = app_name;
        this.app_package = app_package;
        this.app_in_quae = app_in_quae;
    }

    public Drawable getApp_image() {
        return app_image;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getApp_package() {
        return app_package;
    }

    public boolean getApp_in_quae() {
        return app_in_quae;
    }

    public void setApp_in_quae(boolean app_in_quae) {
        this.app_in_quae = app_in_quae;
    }
}
