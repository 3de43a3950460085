/*
 * Checks whether the app may post notifications and opens the matching system settings screen
 * through the application context. openNotificationSettings opens the per-app notification screen
 * on Android 8.0 and later and otherwise falls back to openAppSettings. openAppSettings opens the
 * app details page, falling back to general settings on older versions or when that fails. Each
 * intent carries FLAG_ACTIVITY_NEW_TASK, which Android requires when an Activity is started from a
 * non-Activity context. When appContext is null, nothing is started and notifications are reported
 * as disabled.
 */
package com.renmerel.tiktik.util

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.renmerel.tiktik.GrootApplication
import java.io.Serializable

object NotificationUtil {
    fun isNotificationEnabled(): Boolean {
        // With no application context this reports false, the same answer as when notifications
        // are turned off.
        return GrootApplication.appContext?.let {
            NotificationManagerCompat.from(it).areNotificationsEnabled()
        } ?: false
    }

    fun openNotificationSettings() {
        // The per-app notification settings action is only available from Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent().apply {
                action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(Settings.EXTRA_APP_PACKAGE, GrootApplication.appContext?.packageName)
                putExtra(Settings.EXTRA_CHANNEL_ID, GrootApplication.appContext?.applicationInfo?.uid as Serializable?)
            }
            GrootApplication.appContext?.startActivity(intent)
        } else {
            openAppSettings()
        }
    }

    fun openAppSettings() {
        // Up to Android 5.1 the general settings screen opens instead of this app's details page.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            openGeneralSettings()
        } else {
            try {
                // A failure to open the app details page, for example when no Activity handles the
                // intent, falls back to the general settings screen.
                openAppDetailsSettings()
            } catch (e: Exception) {
                e.printStackTrace()
                openGeneralSettings()
            }
        }
    }

    fun openAppDetailsSettings() {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // Produces a URI such as "package:com.example.app", which selects this app's details page.
        intent.data = Uri.fromParts("package", GrootApplication.appContext?.packageName, null)
        GrootApplication.appContext?.startActivity(intent)
    }

    /**
     * Exceptions are printed and swallowed here, so this is the last fallback and never throws to
     * its callers.
     */
    fun openGeneralSettings() {
        try {
            val intent = Intent(Settings.ACTION_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            GrootApplication.appContext?.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
