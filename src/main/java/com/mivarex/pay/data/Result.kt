/*
 * Holds an outcome as either Success with data or Error with a Throwable; Error uses Nothing, so
 * it fits any Result type.
 */
package com.mivarex.pay.data

sealed class Result<out T: Any> {
    class Success<T : Any>(val data: T): Result<T>()
    class Error(val exception: Throwable): Result<Nothing>()
}
