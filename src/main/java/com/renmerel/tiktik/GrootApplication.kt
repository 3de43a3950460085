/*
 * When the Application is created, stores process-wide values in its companion: the application
 * context, a Handler on the main looper, and the UMENG_CHANNEL meta-data string, which is null
 * when the meta-data or the key is missing. MainActivity writes jumpUrl and messageId into the
 * same companion, so they always hold the most recent launch.
 */
package com.renmerel.tiktik

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper

class GrootApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        mainHandler = Handler(Looper.getMainLooper())
        umengChannel = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL")
    }

    companion object {
        var appContext: Context? = null
        var mainHandler: Handler? = null

        /** The app's channel name, from the manifest's UMENG_CHANNEL meta-data. */
        var umengChannel: String? = null

        /** The link and message id that MainActivity was launched with. */
        var jumpUrl: String? = null
        var messageId: String? = null
    }
}
