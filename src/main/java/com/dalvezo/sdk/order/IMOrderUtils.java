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
            JSONObject temp = new JSONObject();
            temp.put("appid", params.getAppId());
            temp.put("orderId", params.getOrderID());
            temp.put("price", params.getPrice());
            temp.put("buyNum", params.getBuyNum());
            temp.put("productId", params.getProductId());
            temp.put("productName", params.getProductName());
            temp.put("productDesc", params.getProductDesc());
            temp.put("notifyUrl", params.getPayNotifyUrl());
            temp.put("timeStart", params.getTimeStart());
            temp.put("timeExpire", params.getTimeExpire());
            temp.put("uid", params.getUid());
            temp.put("extradata", params.getExtension());

            temp.put("pkgName", BSPSDK.getInstance().getContext().getPackageName());

            //获取appName
            String appName = AppUtils.getAppName(BSPSDK.getInstance().getContext());
            temp.put("appName", appName);
            temp.put("sdkver", BSPSDK.getInstance().getSDKVersionCode()+"_"+BSPSDK.getInstance().getSDKVersionName());

            temp.put("sign", params.getSign());

            strJson = temp.toString();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"occur exception while convert params");
        }

        bundle.putString(OrderKeys.KEY_BSP_BRIDGE_ORDER, strJson);

        return bundle;
    }
}
