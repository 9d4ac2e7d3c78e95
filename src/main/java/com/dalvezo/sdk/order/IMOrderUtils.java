/*
 * Serializes a PayParams order into one JSON string and adds the host app's package name, display
 * name and SDK version from the BSPSDK singleton. It returns that string in a Bundle under
 * OrderKeys.KEY_BSP_BRIDGE_ORDER. BSPSDK's context must be available, because the package and app
 * name are read from it.
 */
package com.dalvezo.sdk.order;

import android.os.Bundle;
import android.util.Log;

import com.dalvezo.sdk.BSPSDK;
import com.dalvezo.sdk.PayParams;
import com.dalvezo.sdk.utils.AppUtils;

import org.json.JSONObject;

public class IMOrderUtils {
    private static final String TAG = "BSPSDK_IMOU";
    static public Bundle paramsToBundle(PayParams params) {

        Bundle bundle = new Bundle();
        String strJson = null;
        try {
            JSONObject order = new JSONObject();
            order.put("appid", params.getAppId());
            order.put("orderId", params.getOrderID());
            order.put("price", params.getPrice());
            order.put("buyNum", params.getBuyNum());
            order.put("productId", params.getProductId());
            order.put("productName", params.getProductName());
            order.put("productDesc", params.getProductDesc());
            order.put("notifyUrl", params.getPayNotifyUrl());
            order.put("timeStart", params.getTimeStart());
            order.put("timeExpire", params.getTimeExpire());
            order.put("uid", params.getUid());
            order.put("extradata", params.getExtension());

            order.put("pkgName", BSPSDK.getInstance().getContext().getPackageName());

            //获取appName
            String appName = AppUtils.getAppName(BSPSDK.getInstance().getContext());
            order.put("appName", appName);
            // The version is sent as the SDK version code and version name joined by an
            // underscore.
            order.put("sdkver", BSPSDK.getInstance().getSDKVersionCode()+"_"+BSPSDK.getInstance().getSDKVersionName());

            // The signature is copied from params as already computed; nothing here signs the
            // JSON.
            order.put("sign", params.getSign());

            strJson = order.toString();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"occur exception while convert params");
        }

        // This runs even after a caught exception, such as a null BSPSDK context, so the caller
        // gets the key with a null string rather than no key or a thrown exception.
        bundle.putString(OrderKeys.KEY_BSP_BRIDGE_ORDER, strJson);

        return bundle;
    }
}
