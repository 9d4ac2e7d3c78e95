/*
 * Plain holder for the order a game passes to BSPSDK.pay. Each of its thirteen fields has a getter
 * and setter, and nothing is checked or defaulted here. BSPSDKTest shows the SDK, not this class,
 * refusing an empty appId or a null orderID.
 */
package com.dalvezo.sdk;

/**
 * 支付参数：游戏传给BSPSDK.pay的订单，price以分为单位
 */
public class PayParams {
    private String appId;
    private String orderID;
    /**
     * In fen: 600 is 6.00 yuan. BSPSDKTest shows it copied unchanged into the bridge JSON as
     * price.
     */
    private long price;
    /**
     * A Java int, so it is 0 unless set; GameStart's readOrder sets 1 when the file omits it.
     */
    private int buyNum;
    private String productId;
    private String productName;
    /**
     * May be left null; BSPSDKTest shows it uploaded as an empty product_detail.
     */
    private String productDesc;
    private String payNotifyUrl;
    private String timeStart;
    private String timeExpire;
    private String uid;
    /**
     * Appears in the bridge JSON under the key extradata, per BSPSDKTest.
     */
    private String extension;
    /**
     * Sent as sign in the bridge JSON. PayFlowTest shows the order request going to /api/order/
     * followed by this value.
     */
    private String sign;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getOrderID() { return orderID; }
    public void setOrderID(String orderID) { this.orderID = orderID; }
    public long getPrice() { return price; }
    public void setPrice(long price) { this.price = price; }
    public int getBuyNum() { return buyNum; }
    public void setBuyNum(int buyNum) { this.buyNum = buyNum; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public String getPayNotifyUrl() { return payNotifyUrl; }
    public void setPayNotifyUrl(String payNotifyUrl) { this.payNotifyUrl = payNotifyUrl; }
    public String getTimeStart() { return timeStart; }
    public void setTimeStart(String timeStart) { this.timeStart = timeStart; }
    public String getTimeExpire() { return timeExpire; }
    public void setTimeExpire(String timeExpire) { this.timeExpire = timeExpire; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
}
