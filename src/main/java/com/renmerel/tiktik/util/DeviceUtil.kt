/*
 * Reads device and app details through the application context and runs work on the main thread.
 * Every value goes through GrootApplication.appContext or mainHandler, which may be null, so each
 * method states its own null behaviour.
 */
package com.renmerel.tiktik.util

import android.annotation.SuppressLint
import android.os.Looper
import android.provider.Settings
import com.renmerel.tiktik.GrootApplication

object DeviceUtil {
    fun getAppVersionName(): String {
        return try {
            val packageManager = GrootApplication.appContext?.packageManager
            val packageName = GrootApplication.appContext?.packageName
            val packageInfo = if (packageName != null && packageManager != null) {
                packageManager.getPackageInfo(packageName, 0)
            } else {
                null
            }
            // When the context or versionName is null, toString on null gives the text "null", not
            // ""; only a thrown exception gives "".
            packageInfo?.versionName.toString()
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        // On the main thread the runnable runs immediately and synchronously; otherwise it is
        // posted and runs later. With no mainHandler it is dropped.
        if (isMainThread()) {
            runnable.run()
        } else {
            postToMainHandler(runnable)
        }
    }

    /**
     * Returns null when no mainHandler exists, otherwise whether the post was queued.
     */
    private fun postToMainHandler(runnable: Runnable): Boolean? {
        return GrootApplication.mainHandler?.post(runnable)
    }

    private fun isMainThread(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper()
    }

    @JvmStatic
    fun isAndroidIdAllowed(): Boolean {
        return true
    }

    @JvmStatic
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getAndroidId(): String? {
        return if (isAndroidIdAllowed()) {
            Settings.Secure
                .getString(GrootApplication.appContext?.contentResolver, Settings.Secure.ANDROID_ID)
        } else {
            ""
        }
    }

    fun getProxyAddress(): String? {
        val host = System.getProperty("http.proxyHost")
        val port = System.getProperty("http.proxyPort")
        if (host != null && host.isNotEmpty()) {
            return "$host:$port"
        }
        return null
    }
}
