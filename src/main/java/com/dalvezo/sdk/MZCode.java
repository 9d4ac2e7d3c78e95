package com.dalvezo.sdk;

/**
 * 返回结果状态码
 */
public class MZCode {
    /**
     * SDK初始化无网络
     */
    public static final int CODE_NO_NETWORK = 0;
    /**
     * SDK初始化成功
     */
    public static final int CODE_INIT_SUCCESS = 1;
    /**
     * SDK初始化失败
     */
    public static final int CODE_INIT_FAIL = 2;
    /**
     * SDK未初始化
     */
    public static final int CODE_UNINIT = 3;

    /**
     * 支付成功
     */
    public static final int CODE_PAY_SUCCESS = 4;
    /**
     * 支付失败
     */
    public static final int CODE_PAY_FAIL = 5;
    /**
     * 支付取消
     */
    public static final int CODE_PAY_CANCEL = 6;

    /**
     * 支付参数错误
     */
    public static final int CODE_PARAM_ERROR = 7;

    /**
     * 支付参数不完整
     */
    public static final int CODE_PARAM_NOT_COMPLETE = 8;

    /**
     * 支付组件未安装 ： 需安装支付组件
     */
    public static final int CODE_COMPONENT_IMCOMPLETE = 9;

    /**
     * 支付组件版本较低 ： 提醒升级
     */
    public static final int CODE_COMPONENT_LOW_VERSION = 10;

}
