package com.dalvezo.sdk.net

/**
 * Success: the server took the request; Error: it answered with a non-zero Code;
 * Failed: no answer could be read (-999 for a network failure).
 */
sealed class ApiResult<out T> {
    class Success<out T>(val data: T) : ApiResult<T>()
    class Failed(val code: Int) : ApiResult<Nothing>()
    class Error(val code: Int) : ApiResult<Nothing>()
}
