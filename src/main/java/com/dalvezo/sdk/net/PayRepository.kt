/*
 * Posts a failed-payment report as JSON to /api/payfail/ followed by the URL-encoded sign. The
 * request runs on the IO dispatcher, and the reply is mapped to ApiResult.
 */
package com.dalvezo.sdk.net

import com.dalvezo.sdk.constant.Constants
import com.dalvezo.sdk.data.PayFailReq
import com.dalvezo.sdk.data.ServerResponse
import com.dalvezo.sdk.utils.MZHttpUtils
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URLEncoder

class PayRepository {
    private val gson = Gson()

    suspend fun uploadPayFail(sign: String, req: PayFailReq): ApiResult<Any?> = withContext(Dispatchers.IO) {
        // Read on every call, so changing pay.base.url at runtime takes effect at the next upload;
        // BSPSDKTest relies on this to reach an unreachable address.
        val baseUrl = System.getProperty("pay.base.url", Constants.PAY_BASE_URL)
        val body = MZHttpUtils.httpPost("$baseUrl/api/payfail/" + URLEncoder.encode(sign, "UTF-8"), gson.toJson(req))
            ?: return@withContext ApiResult.Failed(-999)
        val resp = gson.fromJson(body, ServerResponse::class.java)
        // Code 0 is success and any other code is Error. In BSPSDKTest an upload with an empty
        // app_id comes back as Error with code 1.
        if (resp.Code == 0) ApiResult.Success(resp.Data) else ApiResult.Error(resp.Code)
    }
}
