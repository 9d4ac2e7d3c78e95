/*
 * Asks a service in another app's package, named by explicit component, to start in the
 * foreground, printing rather than propagating any Exception.
 */
package com.dalvezo.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ActiveSupporter {
    /**
     * 令保活服务切换为前台服务
     */
    public static void pushForeground(Context context) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.mivarex.pay", "com.mivarex.pay.service.WakeService"));
            context.startForegroundService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
