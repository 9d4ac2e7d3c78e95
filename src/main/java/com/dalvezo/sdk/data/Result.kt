/*
 * Represents an outcome as either Success with non-null data or Error with a Throwable.
 */
package com.dalvezo.sdk.data

sealed class Result<out T> {
    class Success<out T : Any>(val data: T) : Result<T>()
    class Error(val exception: Throwable) : Result<Nothing>()
}
