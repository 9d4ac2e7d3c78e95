/*
 * Signs request strings with HMAC-SHA256 and renders the digest as lowercase hex; sha256_HMAC
 * computes the bytes and byteArrayToHexString formats them.
 */
package com.mivarex.pay.utils;

import android.util.Log;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtils {

    private static final String TAG = "SignUtils";

    /**
     * 转换hash值函数
     * @param bytes 字节数组
     * @return 小写十六进制字符串
     */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (bytes != null && i < bytes.length) {
            // Masking turns a signed byte into 0–255; for example byte -1 becomes 255, hex "ff",
            // while 10 gives "a", padded below to "0a".
            int v = bytes[i] & 0xff;
            String hv = Integer.toHexString(v);
            if (hv.length() == 1) {
                sb.append('0');
            }
            sb.append(hv);
            i++;
        }
        return sb.toString().toLowerCase();
    }

    /**
     * 计算sign
     *
     * @param data 待加密的请求数据
     * @param key 密钥
     * @return 签名，失败时为空字符串
     */
    public static String sha256_HMAC(String data, String key) {
        // Starts empty, so any failure, including a null key or data, returns "" after the error
        // is logged.
        String sign = "";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // getBytes without a charset uses the platform default for both key and data, so
            // non-ASCII input is signed in that encoding.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            mac.init(keySpec);
            byte[] sig = mac.doFinal(data.getBytes());

            sign = byteArrayToHexString(sig);
        } catch (Exception e) {
            Log.e(TAG, "Error HmacSHA256 ===========" + e.getMessage());
        }

        return sign;
    }

}
