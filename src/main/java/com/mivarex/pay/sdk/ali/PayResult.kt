/*
 * Pulls resultStatus and result out of the raw string; an absent key gives an empty string.
 */
package com.mivarex.pay.sdk.ali

/**
 * Reads the string that PayTask.pay returns: "resultStatus={...};memo={...};result={...}".
 */
class PayResult(rawResult: String) {
    val resultStatus: String = valueOf(rawResult, "resultStatus")
    val result: String = valueOf(rawResult, "result")

    /**
     * The key must start the string or follow a semicolon. The lazy group ends at the first } that
     * is followed by another key={ or by the end of the string, so braces inside a value survive:
     * result={a}b} yields a}b.
     */
    private fun valueOf(raw: String, key: String): String =
        Regex("(?:^|;)$key=\\{(.*?)\\}(?=;\\w+=\\{|$)").find(raw)?.groupValues?.get(1) ?: ""
}
