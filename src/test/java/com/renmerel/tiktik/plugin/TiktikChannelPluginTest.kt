/*
 * Exercises the com.renmerel.tiktik/methodchannel plugin end to end through AppRun. Every tiktik
 * call is followed by an idle, so replies posted to the main looper arrive before the assertion;
 * answer also requires a success reply. Every launched run is closed after the test. The tests
 * cover device facts, launch data, toasts, share and settings intents, store review, messages sent
 * from Android to Dart, and a later engine after the first one is closed.
 */
package com.renmerel.tiktik.plugin

import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.webkit.WebView
import com.appsflyer.AppsFlyerLib
import com.renmerel.tiktik.example.AppRun
import com.renmerel.tiktik.util.NotificationUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TiktikChannelPluginTest {

    /**
     * A test may launch several runs, so close() goes through the list; a run closed inside a test
     * is removed from it.
     */
    private val runs = mutableListOf<AppRun>()

    private fun launch(link: String? = null, messageId: String? = null) = AppRun(link, messageId).also { runs += it }

    private fun AppRun.tiktik(method: String, arguments: Any? = null) =
        call("com.renmerel.tiktik/methodchannel", method, arguments).also { idle() }

    private fun AppRun.answer(method: String, arguments: Any? = null): Any? =
        tiktik(method, arguments).also { assertEquals("success", it.kind) }.value

    /**
     * Only each message's values, for example [handleOpenUrl, {url=...}], so they can be compared
     * with plain lists.
     */
    private fun AppRun.sentToDart() = messenger.sent.map { it.values }

    @After
    fun close() = runs.forEach { it.close() }

    @Test
    fun deviceFacts() {
        val run = launch()
        run.setAndroidId("5f1c0a9e7b3d2c41")
        assertEquals("5f1c0a9e7b3d2c41", run.answer("getDeviceId"))
        assertEquals("1.0.0", run.answer("getVersionName"))
        assertEquals("${Build.PRODUCT} ${Build.MODEL}", run.answer("getDeviceModel"))
        assertEquals("official", run.answer("getAndroidChannelName"))
        assertEquals(WebView(run.app).settings.userAgentString, run.answer("getUserAgent"))
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(run.app), run.answer("getAdjustId"))
        // With no http.proxyHost property, getProxy answers null; once host and port are set it
        // answers host:port.
        assertNull(run.answer("getProxy"))
        System.setProperty("http.proxyHost", "proxy.test")
        System.setProperty("http.proxyPort", "3128")
        // These properties apply to the whole JVM, so finally clears them even when the assertion
        // fails.
        try {
            assertEquals("proxy.test:3128", run.answer("getProxy"))
        } finally {
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }
    }

    @Test
    fun launchLinkAndMessageId() {
        val run = launch("tiktik://movie/7", "msg-1")
        assertEquals("tiktik://movie/7", run.answer("getJumpUri"))
        assertEquals(mapOf("url" to "tiktik://movie/7", "messageId" to "msg-1"), run.answer("getJumpInfo"))
    }

    @Test
    fun operatorIsUnavailableOnlyFor460() {
        val run = launch()
        // 46001 begins with 460 and gives false; 310260 gives true.
        run.setSimOperator("46001")
        assertEquals(false, run.answer("getOperatorAvailable"))
        run.setSimOperator("310260")
        assertEquals(true, run.answer("getOperatorAvailable"))
    }

    @Test
    fun toastShowsTheFirstItemAndNoneForEmptyText() {
        val run = launch()
        // A list whose first item is empty answers null and shows no toast. A bare string gets an
        // error, and from a list only the first item is shown.
        assertNull(run.answer("showNativeToast", listOf("")))
        assertEquals(0, ShadowToast.shownToastCount())
        assertEquals("error", run.tiktik("showNativeToast", "Hello").kind)
        run.answer("showNativeToast", listOf("Hello", "ignored"))
        assertEquals("Hello", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareStartsAChooserAndRefusesNonMapArguments() {
        val run = launch()
        run.answer("showSystemShare", mapOf("content" to "Watch this"))
        // The chooser carries the share intent in EXTRA_INTENT, with the content value as its
        // EXTRA_TEXT.
        val chooser = shadowOf(run.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Watch this", share.getStringExtra(Intent.EXTRA_TEXT))

        // A List instead of a Map gets an error; value lists the error's parts, with the code
        // first.
        val refused = run.tiktik("showSystemShare", listOf("Watch this"))
        assertEquals("error", refused.kind)
        assertEquals("argument invalid", (refused.value as List<*>)[0])
    }

    @Test
    fun notificationSettingsAndState() {
        val run = launch()
        run.answer("openPush")
        val settings = shadowOf(run.app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals("com.renmerel.tiktik", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        assertEquals(true, run.answer("isNotificationEnabled"))
    }

    @Test
    fun settingsScreens() {
        val app = launch().app
        // These helpers are called directly rather than over the channel; Robolectric records
        // their activity starts where shadowOf(app) can read them.
        NotificationUtil.openAppSettings()
        val details = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals("package:com.renmerel.tiktik", details.dataString)
        NotificationUtil.openGeneralSettings()
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun storeReviewAsksThePlayStoreAndWaitsForTheFlowOrAnswersItsFailure() {
        val run = launch()
        // While the review service can be bound, the reply stays none after idling, and one
        // service connection is bound.
        assertEquals("none", run.tiktik("showStoreReviewAlert").kind)
        // The review service is bound from Play Core's own thread.
        ShadowLooper.getAllLoopers().forEach { shadowOf(it).idle() }
        assertEquals(1, shadowOf(run.app).boundServiceConnections.size)
        // A device with no review service: the request fails and Dart gets an error.
        run.removePlayStore()
        val failed = run.tiktik("showStoreReviewAlert")
        // The failure arrives asynchronously in real time, so the loop polls every 20 ms and idles
        // all loopers, for up to 10 s.
        val deadline = System.currentTimeMillis() + 10_000
        while (failed.kind == "none" && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.getAllLoopers().forEach { shadowOf(it).idle() }
        }
        assertEquals("review failed", (failed.value as List<*>)[0])
    }

    @Test
    fun otherMethods() {
        val run = launch()
        for (method in listOf("initThirdSDK", "setupUserInfo", "didUserLogin", "didUserLogout")) {
            assertNull(run.answer(method))
        }
        assertEquals("notImplemented", run.tiktik("noSuchMethod").kind)
    }

    @Test
    fun androidToDart() {
        val run = launch()
        // newIntent reaches MainActivity.onNewIntent, which sends the link to Dart as
        // handleOpenUrl.
        run.newIntent("tiktik://movie/42")
        val plugin = TiktikChannelPlugin.getSharedInstance()!!
        plugin.sendPushToken("token-1")
        // Sent from another thread, the push reaches sent only when the main looper runs. That
        // gives two messages now and three after the idle, with the push last.
        Thread { plugin.sendPushInfo(mapOf("title" to "New episode")) }.apply { start(); join() }
        assertEquals(2, run.messenger.sent.size)
        run.idle()
        assertEquals(
            listOf(
                listOf("handleOpenUrl", mapOf("url" to "tiktik://movie/42")),
                listOf("updatePushToken", mapOf("fcmToken" to "token-1")),
                listOf("handleReceivePush", mapOf("pushInfo" to mapOf("title" to "New episode")))
            ),
            run.sentToDart()
        )
    }

    @Test
    fun aLaterEngineGetsTheChannelAgain() {
        val first = launch()
        // The first activity is destroyed before the second launch. The shared plugin then answers
        // on the new engine, while a call on the old messenger gets notImplemented.
        first.close()
        runs.remove(first)
        val second = launch()
        second.setAndroidId("later")
        assertEquals("later", second.answer("getDeviceId"))
        assertEquals("notImplemented", first.tiktik("getDeviceId").kind)
    }
}
