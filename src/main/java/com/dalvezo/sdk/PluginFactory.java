/*
 * A single shared instance that reads the application's manifest meta-data. getMetaData asks the
 * PackageManager for the app's own package with GET_META_DATA and returns the resulting Bundle.
 * The result is null if the package cannot be found, which is also logged under BSPSDK.TAG, and
 * may be null when the manifest declares no meta-data.
 */
package com.dalvezo.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class PluginFactory {
    private static final PluginFactory instance = new PluginFactory();

    public static PluginFactory getInstance() {
        return instance;
    }

    /**
     * 读取应用AndroidManifest中的meta-data
     */
    public Bundle getMetaData(Application application) {
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(BSPSDK.TAG, "read meta-data failed", e);
            return null;
        }
    }
}
