package com.dalvezo.sdk;

/**
 * 支付回调监听器
 */
public interface IBSPSDKPayListener {

    /**
     * 支付成功
     *
     * @param result 支付结果
     */
    void onPaySuccess(PayResult result);


    /**
     * 支付失败
     *
     * @param errCode 错误码
     * @param msg 错误描述
     */
    void onPayFail(int errCode, String msg);
}
