/*
 * Wraps one Robolectric controller for MainActivity. The constructor builds the launch intent and
 * runs setup; the accessors always read the controller's current activity, so they follow the new
 * engine after recreate(). Callers work in order: construct, then call methods or create views,
 * idle the main looper so replies and posted work run, and finally close.
 */
package com.renmerel.tiktik.example

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import com.renmerel.tiktik.MainActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformViewRegistry
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The host's part under Robolectric: launches MainActivity (with a link and a message id when
 * given) and plays the Dart side of its engine through the Flutter stand-in.
 */
class AppRun(link: String? = null, messageId: String? = null) {

    val app = RuntimeEnvironment.getApplication()!!

    /**
     * setup() takes the activity through create, start and resume, so FlutterActivity has
     * configured its engine and plugins before the constructor returns.
     */
    private val controller = Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(app, MainActivity::class.java).apply {
            // With no link the intent carries no data, so MainActivity stores a null jumpUrl.
            link?.let { data = Uri.parse(it) }
            messageId?.let { putExtra("messageId", it) }
        }
    ).setup()

    /**
     * These are getters rather than stored values, so after recreate() they return the new
     * activity and engine.
     */
    val activity: MainActivity get() = controller.get()
    val messenger: BinaryMessenger get() = activity.flutterEngine.binaryMessenger
    val views: PlatformViewRegistry get() = activity.flutterEngine.platformViewRegistry

    /** Dart calls a method; the reply may come once the main looper runs. */
    fun call(channel: String, method: String, arguments: Any? = null) = messenger.call(channel, method, arguments)

    /** Lets the main looper's clock run ms milliseconds, running what falls due. */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A link opened while the app runs. */
    fun newIntent(link: String) = controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))

    /** A configuration change: the Activity is made again, with a new engine. */
    fun recreate() = controller.recreate()

    /**
     * Writes ANDROID_ID into Robolectric's settings store, where getDeviceId finds it in the
     * tests.
     */
    fun setAndroidId(androidId: String) =
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, androidId)

    /**
     * The operator code, for example 46001 or 310260, that TelephonyManager reports from then on.
     */
    fun setSimOperator(simOperator: String) =
        shadowOf(activity.getSystemService(TelephonyManager::class.java)).setSimOperator(simOperator)

    /** A device without the Play Store: its in-app review service cannot be bound. */
    fun removePlayStore() =
        shadowOf(app).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE")

    /**
     * Runs the lifecycle in order; after recreate() this closes the current activity.
     */
    fun close() {
        controller.pause().stop().destroy()
    }
}
