package com.dalvezo.sdk;

/**
 * 初始化回调监听器
 */

public interface IBSPSDKInitListener {


    /**
     * 初始化成功
     *
     * @param result 初始化结果
     */
    void onInitSuccess(InitResult result);

    /**
     * 初始化失败
     *
     * @param errCode 错误码
     * @param msg 错误描述
     */
    void onInitFail(int errCode, String msg);

}
