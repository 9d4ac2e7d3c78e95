/*
 * What a successful payment reports to the game's onPaySuccess: product id, product name and the
 * extension string. BSPSDKTest shows these filled from the result broadcast's productId,
 * productName and ext extras.
 */
package com.dalvezo.sdk;

/**
 * 支付成功结果
 */
public class PayResult {
    private String productID;
    private String productName;
    private String extension;

    public String getProductID() { return productID; }
    public void setProductID(String productID) { this.productID = productID; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
}
