/*
 * Receives WeChat payment callbacks. The API held by WXCharge passes each intent to onResp. onResp
 * sends the error code and text as a Message to the handler of the charge found by the PayResp
 * extData, then closes the activity.
 */
package com.mivarex.pay.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.mivarex.pay.sdk.wxin.WXCharge
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXCharge.getWXAPI()?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see this callback instead of the
        // launch intent.
        setIntent(intent)
        WXCharge.getWXAPI()?.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        Log.i(TAG, "onPayFinish, errCode = " + resp?.errCode + ", type:" + resp?.type +", msg:" + resp?.errStr)
        // Responses other than pay just close the screen, and no charge is notified.
        if (resp?.type != ConstantsAPI.COMMAND_PAY_BY_WX) {
            finish()
            return
        }
        val extraInfo = if (resp is PayResp) {
            resp.extData
        } else {
            ""
        }
        // Forward the payment result to the handler of the matching charge
        WXCharge.getWxCharge(extraInfo)?.getChargeHandler()?.also {
            val msg = it.obtainMessage()
            // A null response gives what = -1.
            msg.what = resp?.errCode ?: -1
            msg.obj = resp?.errStr
            it.sendMessage(msg)
        }
        finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    companion object {
        private const val TAG = "WXPayEntryActivity"
    }
}
