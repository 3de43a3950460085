/*
 * Gives Java and Kotlin callers static logging entry points whose bodies are all empty, so every
 * call is discarded.
 */
package com.renmerel.tiktik.util

object LogUtil {
    private var TAG: String = "LogUtil"

    @JvmStatic
    fun logDebug(tag: String, message: String) {
    }

    @JvmStatic
    fun logInfo(tag: String, message: String) {
    }

    @JvmStatic
    fun logError(tag: String, message: String) {
    }

    @JvmStatic
    fun logErrorWithThrowable(tag: String, message: String, throwable: Throwable) {
    }
}
