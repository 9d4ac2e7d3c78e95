/*
 * Holds the process-wide SDK state and routes a payment request to an external pay-service app.
 * The host calls onAppCreate from its Application to register lifecycle tracking and load
 * meta-data, then init with an activity. After that, context is replaced on every activity resume.
 * pay validates the parameters, then payInternal checks whether the service package is installed
 * and current, and either launches its main activity with the order bundle or shows one
 * install/upgrade dialog at a time. Results reach the host through registered listeners, each run
 * on the main thread, while the host forwards its own activity lifecycle calls to registered
 * IActivityCallback objects.
 */
package com.dalvezo.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvezo.sdk.constant.Constants;
import com.dalvezo.sdk.order.IMOrderUtils;
import com.dalvezo.sdk.statistics.EventManger;
import com.dalvezo.sdk.utils.ActiveSupporter;
import com.dalvezo.sdk.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class BSPSDK {

    public static final String TAG = "BSPSDK";
    /**
     * Package and activity class of the external pay service; payInternal checks this package for
     * installation and sendPayAction targets this component explicitly.
     */
    private static final String DALVEZO_PACKAGE_NAME = "com.mivarex.pay";
    private static final String DALVEZO_MAIN_ACTIVITY = "com.mivarex.pay.ui.MainActivity";

    /**
     * File name under the app's internal files directory where the bundled service APK is copied
     * before installation is started.
     */
    static final String DALVEZO_APK_NAME = "bsp_service.apk";

    private String sdkUserID = null;
    private Application application;
    /**
     * Current foreground activity, set by init and overwritten by every onActivityResumed; pay
     * relies on it to start the service activity, build the dialog and resolve the APK path, so
     * one of those must have run first.
     */
    private Activity context;
    /**
     * Bound to the main looper in the constructor, so runOnMainThread can hand work to the UI
     * thread from any calling thread.
     */
    private Handler mainThreadHandler;
    /**
     * These three lists are filled only by the set* methods below, which skip nulls and
     * duplicates; no method of this class removes entries.
     */
    private List<IBSPSDKInitListener> initListeners;
    private List<IBSPSDKPayListener> payListeners;
    private List<IActivityCallback> activityCallbacks;
    /**
     * Meta-data bundle obtained from PluginFactory in onAppCreate; it stays null until that has
     * run.
     */
    private Bundle metaData;

    /**
     * The install/upgrade dialog now showing, or null; it is assigned when the dialog is built and
     * cleared by its dismiss listener, and payInternal builds a new one only while it is null.
     */
    private AlertDialog payServiceInstallDialog;

    /**
     * Private, so the only instance is the one InstanceHolder creates.
     */
    private BSPSDK() {
        mainThreadHandler = new Handler(Looper.getMainLooper());
        initListeners = new ArrayList<>();
        payListeners = new ArrayList<>();
        activityCallbacks = new ArrayList<>(1);
    }

    /**
     * Holder-class idiom: InstanceHolder is initialized on the first call, so the instance is
     * created once, lazily, by class initialization.
     */
    public static BSPSDK getInstance() {
        return InstanceHolder.instance;
    }

    public Bundle getMetaData() {
        return metaData;
    }

    /**
     * @param listener 支付初始化监听器
     */
    public void setSDKInitListener(IBSPSDKInitListener listener) {
        // Both checks keep the list free of nulls and duplicates; registering the same listener
        // twice still notifies it once per event.
        if (!initListeners.contains(listener) && listener != null) {
            initListeners.add(listener);
        }
    }

    /**
     * @param listener 支付结果监听器
     */
    public void setSDKPayListener(IBSPSDKPayListener listener) {
        // Same rule as the init listeners: no nulls, no duplicates.
        if (!payListeners.contains(listener) && listener != null) {
            payListeners.add(listener);
        }
    }

    /**
     * @param callback 监听Activity生命周期的回调
     */
    public void setActivityCallback(IActivityCallback callback) {
        // Same rule again for the lifecycle callbacks.
        if (!activityCallbacks.contains(callback) && callback != null) {
            activityCallbacks.add(callback);
        }
    }

    public Application getApplication() {
        return application;
    }

    public String getSDKUserID() {
        return sdkUserID;
    }

    /**
     * Meant for Application creation so the resume hook sees every activity from the first one; it
     * also loads the bundle that getMetaData returns.
     */
    public void onAppCreate(Application application) {
        this.application = application;

        registerActivityCallback(application);

        PluginFactory plugin = PluginFactory.getInstance();
        metaData = plugin.getMetaData(application);
    }

    /**
     * 注册监听Activity的生命周期
     *
     * @param application application
     */
    private void registerActivityCallback(Application application) {
        // Only two hooks do work: resume keeps context pointing at the foreground activity, and
        // destroy cancels the dialog when its owner activity goes away.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                setContext(activity);
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                Log.i(TAG, "activity destroyed: " + activity);
                // Comparing with the owner set in showPayServiceInstallDialog means only the
                // activity hosting the dialog closes it; cancel also fires the cancel listener (a
                // missed-app event in the install case) and the dismiss listener, which clears the
                // field.
                if (payServiceInstallDialog != null && activity == payServiceInstallDialog.getOwnerActivity()) {
                    Log.i(TAG, "dismiss dialog along with activity");
                    payServiceInstallDialog.cancel();
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }
        });
    }

    /**
     * 初始化SDK
     *
     * @param activity activity
     */
    public void init(final Activity activity) {
        // Stores the activity that pay uses until the next resume replaces it.
        this.context = activity;
    }

    /**
     * 直接拉起三方支付组件进行支付，接口没有返回
     *
     * @param params 支付请求参数
     */
    public void pay(PayParams params) {
        // For example, params with an appId but an empty order ID fail here with
        // CODE_PARAM_NOT_COMPLETE and never reach the install check.
        if (params == null || TextUtils.isEmpty(params.getAppId()) || TextUtils.isEmpty(params.getOrderID())) {
            onPayFail(MZCode.CODE_PARAM_NOT_COMPLETE, "支付参数错误");
            return;
        }

        payInternal(params);
    }

    /**
     * 拉起三方支付组件前的准备，check安装版本，弹窗以及跳转
     */
    private synchronized void payInternal(PayParams payParams) {
        // 黑鲨支付服务未安装，弹出当前未安装黑鲨支付服务，安装后完成支付
        // 黑鲨支付服务版本较低，弹出黑鲨支付服务版本较低，需要更新黑鲨支付服务
        // 检查黑鲨支付服务是否可用
        if (SDKTools.isAppInstalled(context, DALVEZO_PACKAGE_NAME)) {
            ActiveSupporter.pushForeground(context);

            if (SDKTools.payServiceNeedUpdate(context)) {
                // 已安装旧版本黑鲨支付服务，提醒用户升级
                Log.i(TAG, "pay service dialog for upgrade: " + payServiceInstallDialog);
                // The null guard keeps a second pay call from stacking another dialog; such a call
                // then shows nothing and reports nothing.
                if (payServiceInstallDialog == null) {
                    showPayServiceInstallDialog(payParams, true);
                }
            } else {
                // 黑鲨支付服务版本正确，可以完成支付
                sendPayAction(payParams);
            }
        } else {
            // 未安装黑鲨支付服务，弹出安装提示
            Log.i(TAG, "pay service dialog for install: " + payServiceInstallDialog);
            // Same guard for the not-installed case.
            if (payServiceInstallDialog == null) {
                showPayServiceInstallDialog(payParams, false);
            }

        }
    }

    /**
     * 拉起黑鲨支付服务支付界面
     */
    private synchronized void sendPayAction(PayParams payParams) {
        // The order travels as intent extras built by IMOrderUtils.paramsToBundle; a successful
        // launch reports nothing here, only a launch exception turns into CODE_PAY_FAIL.
        Intent intent = new Intent();
        Bundle bundle = IMOrderUtils.paramsToBundle(payParams);
        intent.putExtras(bundle);

        try {
            // Component and package together pin the intent to that app; FLAG_ACTIVITY_SINGLE_TOP
            // reuses the service activity if it is already on top of the task instead of starting
            // a second copy.
            intent.setComponent(new ComponentName(DALVEZO_PACKAGE_NAME, DALVEZO_MAIN_ACTIVITY));
            intent.setPackage(DALVEZO_PACKAGE_NAME);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            // A failed launch is logged and reported to the pay listeners as a failed payment.
            e.printStackTrace();
            Log.e(TAG, "pay stopped because start activity failed");
            onPayFail(MZCode.CODE_PAY_FAIL, "支付失败");
        }
    }

    /**
     * 显示黑鲨支付服务安装或者升级提示框
     * @param payParams 支付参数
     * @param upgrade 是否为升级提示（两种情况弹窗显示不同）
     */
    private void showPayServiceInstallDialog(PayParams payParams, boolean upgrade) {
        // One listener serves both buttons; dismissing first runs the dismiss listener, so the
        // field is null before any follow-up action.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        // Install case: the APK is installed only if the asset copy succeeded, but
                        // CODE_COMPONENT_IMCOMPLETE is reported either way, so this pay attempt
                        // ends and the user pays again after installing.
                        if (!upgrade) {
                            //Copy apk通知安装
                            String savePath = context.getFilesDir().getPath() + File.separator + DALVEZO_APK_NAME;
                            if (SDKTools.copyApkFromAssets(context, "DalveZoService.apk", savePath)) {
                                //安装apk
                                SDKTools.NormalInstall(context, savePath);
                            }

                            //支付组件未安装
                            getInstance().onPayFail(MZCode.CODE_COMPONENT_IMCOMPLETE, "支付组件未安装");
                            new EventManger().uploadPayFail(payParams, Constants.TYPE_FAIL_PAY_MISSED_APP);
                        } else {
                            //版本过低，拉起自升级界面
                            SDKTools.startSelfUpgrade(context);

                            //支付组件版本过低
                            getInstance().onPayFail(MZCode.CODE_COMPONENT_LOW_VERSION, "支付组件版本较低");
                            new EventManger().uploadPayFail(payParams, Constants.TYPE_FAIL_PAY_OTHER);
                        }
                        break;
                    }
                    // Negative button: the install dialog cancels the pay with
                    // CODE_COMPONENT_IMCOMPLETE, while the upgrade dialog carries on with the
                    // installed older version through sendPayAction.
                    case DialogInterface.BUTTON_NEGATIVE: {
                        if (!upgrade) {
                            //取消支付，支付组件未安装
                            getInstance().onPayFail(MZCode.CODE_COMPONENT_IMCOMPLETE, "支付组件未安装");
                            new EventManger().uploadPayFail(payParams, Constants.TYPE_FAIL_PAY_MISSED_APP);
                        } else {
                            //继续支付
                            sendPayAction(payParams);
                        }
                        break;
                    }
                }
            }
        };

        String title;
        String msg;
        String btnRightStr;

        // The upgrade dialog labels its negative button as continue paying, the install dialog as
        // cancel paying; the positive button reads as install now in both.
        if (!upgrade) {
            title = "黑鲨支付服务安装";
            msg = "当前未安装黑鲨支付服务，安装后可完成支付";
            btnRightStr = "取消支付";
        } else {
            title = "黑鲨支付服务升级";
            msg = "发现黑鲨支付服务新版本，提升了服务稳定性，建议您立即更新";
            btnRightStr = "继续支付";
        }

        // Because setCancelable(false) blocks back and outside taps, the cancel listener fires
        // only on an explicit cancel such as the one in onActivityDestroyed, and it records a
        // failure event only in the install case.
        payServiceInstallDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(btnRightStr, clickListener)
                .setPositiveButton("立即安装", clickListener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (!upgrade) {
                            new EventManger().uploadPayFail(payParams, Constants.TYPE_FAIL_PAY_MISSED_APP);
                        }
                    }
                })
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing here is what lets payInternal show a dialog again on a later
                        // pay.
                        payServiceInstallDialog = null;
                    }
                })
                .create();

        // The owner activity is what onActivityDestroyed compares against to cancel the dialog
        // together with its activity.
        payServiceInstallDialog.setOwnerActivity(context);
        payServiceInstallDialog.show();

        // Attributes are changed after show so the dialog window exists; its width is stretched to
        // the real screen width.
        Window window = payServiceInstallDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtils.getRealScreenWidth(context);
            window.setAttributes(params);
        }
    }

    private Context getPayContext(String packageName) throws PackageManager.NameNotFoundException {
        return context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
    }

    /**
     * 切换到主线程
     *
     * @param runnable runnable
     */
    public void runOnMainThread(Runnable runnable) {
        // The constructor always creates the handler, so the runOnUiThread branch is reached only
        // if it is null; posting always defers, even on the main thread, so listeners run after
        // the current call returns.
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        } else if (context != null) {
            context.runOnUiThread(runnable);
        }
    }

    public Activity getContext() {
        return context;
    }

    /**
     * Called on every resume, replacing whatever init stored.
     */
    public void setContext(Activity context) {
        this.context = context;
    }

    /**
     * MZSDK初始化失败
     *
     * @param errCode 结果码
     * @param message 结果描述
     */
    public void onInitFail(final int errCode, final String message) {

        // One runnable per listener, posted to the main queue in registration order; this method
        // returns before any listener runs.
        for (final IBSPSDKInitListener listener : initListeners) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onInitFail(errCode, message);
                }
            });
        }
    }

    /**
     * MZSDK初始化成功
     *
     * @param result 初始化结果
     */
    public void onInitSuccess(final InitResult result) {

        // Same posting pattern as onInitFail.
        for (final IBSPSDKInitListener listener : initListeners) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onInitSuccess(result);
                }
            });
        }
    }

    /**
     * MZSDK支付失败
     *
     * @param errCode 失败错误码
     * @param message 失败错误描述
     */
    public void onPayFail(final int errCode, final String message) {

        // Also used internally for parameter errors, launch failures and dialog choices; each
        // listener is called later on the main thread.
        for (final IBSPSDKPayListener listener : payListeners) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPayFail(errCode, message);
                }
            });
        }

    }

    /**
     * MZSDK支付成功
     *
     * @param result 支付结果
     */
    public void onPaySuccess(final PayResult result) {

        // Same posting pattern as onPayFail.
        for (final IBSPSDKPayListener listener : payListeners) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPaySuccess(result);
                }
            });
        }

    }

    /**
     * Activity onActivityResult回调
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        Intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike the result listeners, lifecycle callbacks run right away on the caller's thread,
        // in registration order; every forwarding method below works the same way.
        if (activityCallbacks != null) {
            for (IActivityCallback icallback : activityCallbacks) {
                icallback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Activity onBackPressed回调
     */
    public void onBackPressed() {
        if (activityCallbacks != null) {
            for (IActivityCallback icallback : activityCallbacks) {
                icallback.onBackPressed();
            }
        }
    }

    /**
     * Activity onCreate回调
     */
    public void onCreate() {
        if (activityCallbacks != null) {
            for (IActivityCallback icallback : activityCallbacks) {
                icallback.onCreate();
            }
        }
    }

    /**
     * Activity onStart回调
     */
    public void onStart() {
        if (activityCallbacks != null) {
            for (IActivityCallback icallback : activityCallbacks) {
                icallback.onStart();
            }
        }
    }

    /**
     * Activity onPause回调
     */
    public void onPause() {
        if (activityCallbacks != null) {
            for (IActivityCallback icallback : activityCallbacks) {
                icallback.onPause();
            }
        }
    }

    /**
     * Activity onResume回调
     */
    public void onResume() {
        if (activityCallbacks != null) {
            for (IActivityCallback icallback : activityCallbacks) {
                icallback.onResume();
            }
        }
    }

    /**
     * Activity onNewIntent回调
     */
    public void onNewIntent(Intent intent) {
        if (activityCallbacks != null) {
            for (IActivityCallback icallback : activityCallbacks) {
                icallback.onNewIntent(intent);
            }
        }
    }


    /**
     * Activity onStop回调
     */
    public void onStop() {
        if (activityCallbacks != null) {
            for (IActivityCallback icallback : activityCallbacks) {
                icallback.onStop();
            }
        }
    }

    /**
     * Activity onDestroy回调
     */
    public void onDestroy() {
        if (activityCallbacks != null) {
            for (IActivityCallback icallback : activityCallbacks) {
                icallback.onDestroy();
            }
        }
    }

    /**
     * Activity onRestart回调
     */
    public void onRestart() {
        if (activityCallbacks != null) {
            for (IActivityCallback icallback : activityCallbacks) {
                icallback.onRestart();
            }
        }
    }

    /**
     * Fixed version strings reported by the SDK.
     */
    public String getSDKVersionCode() {
        return "2";
    }

    public String getSDKVersionName() {
        return "1.0.1";
    }

    /**
     * Nested holder; its class initialization runs only on the first getInstance call.
     */
    private static class InstanceHolder {
        private final static BSPSDK instance = new BSPSDK();
    }
}
