/*
 * Package-manager and install helpers for the pay-service app. isAppInstalled and
 * payServiceNeedUpdate probe the package manager. startSelfUpgrade copies the APK bundled in
 * assets into the app's files directory and hands a content URI for it to the service's
 * SelfUpgradeActivity. NormalInstall hands such a URI to the system installer through ACTION_VIEW.
 * Both install paths rely on apkUri, whose FileProvider authority is the calling package name plus
 * .fileprovider, so that provider must be declared and its paths must cover the given file.
 */
package com.dalvezo.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.dalvezo.sdk.constant.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SDKTools {
    private static final String PAY_SERVICE_PACKAGE = "com.mivarex.pay";
    private static final String BUNDLED_APK = "DalveZoService.apk";
    /**
     * 本SDK可用的支付服务最低版本号
     */
    static final int MIN_PAY_SERVICE_VERSION_CODE = 2;

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Compares the installed versionCode with MIN_PAY_SERVICE_VERSION_CODE (2): version 1 needs an
     * update, while 2 or higher does not. A missing package also gives false, so this result alone
     * cannot tell a missing service from a current one.
     */
    public static boolean payServiceNeedUpdate(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(PAY_SERVICE_PACKAGE, 0).versionCode
                    < MIN_PAY_SERVICE_VERSION_CODE;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean copyApkFromAssets(Context context, String assetName, String savePath) {
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(savePath)) {
            // Copies in 8 KB chunks until read stops returning bytes.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // True only when the copy ran to the end. Any exception, such as a missing asset or an
            // unwritable path, is logged and gives false.
            return true;
        } catch (Exception e) {
            Log.e(BSPSDK.TAG, "copy apk failed", e);
            return false;
        }
    }

    public static void NormalInstall(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri(context, apkPath), "application/vnd.android.package-archive");
        // NEW_TASK lets this start from a non-activity context; READ_URI_PERMISSION lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 将内置的支付服务APK交给支付服务的自升级界面安装
     */
    public static void startSelfUpgrade(Context context) {
        String savePath = context.getFilesDir().getPath() + File.separator + BSPSDK.DALVEZO_APK_NAME;
        // If the copy fails, the upgrade is dropped without a message and no activity starts.
        if (!copyApkFromAssets(context, BUNDLED_APK, savePath)) {
            return;
        }
        Intent intent = new Intent();
        // Addresses the activity by explicit class name inside the pay-service package.
        intent.setComponent(new ComponentName(PAY_SERVICE_PACKAGE, PAY_SERVICE_PACKAGE + ".ui.SelfUpgradeActivity"));
        // BSPSDKTest sees this extra as 1. PayFlowTest shows SelfUpgradeActivity installing for 1
        // when data is present, and finishing at once for 2 or when data is missing.
        intent.putExtra("event_type", Constants.SELF_UPGRADE_EVENT_INSTALL);
        intent.setData(apkUri(context, savePath));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    private static Uri apkUri(Context context, String apkPath) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
    }
}
