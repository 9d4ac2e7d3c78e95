/*
 * Turns pay-result broadcasts from the payment app into BSPSDK callbacks. Intents with any other
 * action are ignored, and each matching one ends in exactly one call to onPaySuccess or onPayFail.
 */
package com.dalvezo.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalvezo.sdk.BSPSDK;
import com.dalvezo.sdk.MZCode;
import com.dalvezo.sdk.PayResult;

public final class AppBroadcastReceiver extends BroadcastReceiver {

    private static String TAG = "BSPSDK_APR";
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.mivarex.pay.action.PAY_RESULT".equals(intent.getAction())) {
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle != null) {
                // A missing payResult defaults to -9999, which matches no known code and so is
                // reported as a generic payment failure.
                int payResult = bundle.getInt("payResult", -9999);
                if (payResult == 0) {
                    Log.i(TAG, "支付成功");
                    PayResult result = new PayResult();
                    // Absent product fields and ext become empty strings rather than null in the
                    // PayResult.
                    result.setProductID(bundle.getString("productId", ""));
                    result.setProductName(bundle.getString("productName", ""));
                    result.setExtension(bundle.getString("ext", ""));
                    BSPSDK.getInstance().onPaySuccess(result);
                } else if (payResult == -1) {
                    Log.i(TAG, "生成订单失败");
                    BSPSDK.getInstance().onPayFail(MZCode.CODE_PAY_FAIL, "生成订单失败");
                } else if (payResult == -2) {
                    Log.i(TAG, "支付失败");
                    BSPSDK.getInstance().onPayFail(MZCode.CODE_PAY_FAIL, "支付失败");
                } else if (payResult == -3) {
                    Log.i(TAG, "用户取消");
                    BSPSDK.getInstance().onPayFail(MZCode.CODE_PAY_CANCEL, "用户取消");
                } else {
                    Log.i(TAG, "支付失败: " + payResult);
                    BSPSDK.getInstance().onPayFail(MZCode.CODE_PAY_FAIL, "支付失败");
                }
            } else {
                // A matching action without a data bundle is also treated as a failure, so the
                // caller still gets a callback.
                Log.i(TAG, "支付失败: bundle 为空" + intent.getAction());
                BSPSDK.getInstance().onPayFail(MZCode.CODE_PAY_FAIL, "支付失败");
            }
        }
    }
}
