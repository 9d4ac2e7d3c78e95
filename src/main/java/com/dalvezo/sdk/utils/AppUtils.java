/*
 * Returns the app's label as resolved by the PackageManager, so a label given as a resource comes
 * back as text.
 */
package com.dalvezo.sdk.utils;

import android.content.Context;

public class AppUtils {
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
