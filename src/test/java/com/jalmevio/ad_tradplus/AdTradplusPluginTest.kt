/*
 * Drives the ad_tradplus method channel and the ad_tradplus_banner view through AppRun, idling the
 * main looper so loads and shows complete. The interstitial tests check readiness before a load,
 * after a load and across a recreated activity. The banner test checks which adDidLoad messages
 * reach Dart.
 */
package com.jalmevio.ad_tradplus

import com.renmerel.tiktik.example.AppRun
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdTradplusPluginTest {

    private lateinit var run: AppRun

    @Before
    fun launch() {
        // The interstitial is one per process; each test makes its own.
        TradPlusInterstitial::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        run = AppRun()
    }

    @After
    fun close() = run.close()

    private fun ads(method: String, arguments: Any? = null) = run.call("ad_tradplus", method, arguments)

    @Test
    fun interstitialShowsOnceLoadedAndNeedsANewLoadAfter() {
        assertEquals("success null", ads("initSdk", mapOf("appId" to "app", "interstitialId" to "inter")).toString())
        // Still loading: not ready.
        assertEquals("success false", ads("showInterstitial").toString())
        run.idle()
        // Once a load has finished, the reply stays pending until the ad is shown and then answers
        // true. That load is used up, so the next call answers false.
        val shown = ads("showInterstitial")
        assertEquals("none", shown.kind)
        run.idle()
        assertEquals("success true", shown.toString())
        assertEquals("success false", ads("showInterstitial").toString())
    }

    @Test
    fun aRecreatedActivityShowsTheAd() {
        ads("initSdk", mapOf("appId" to "app", "interstitialId" to "inter"))
        run.idle()
        // The recreated activity has a new engine, so initSdk is sent again before the show.
        run.recreate()
        ads("initSdk", mapOf("appId" to "app", "interstitialId" to "inter"))
        run.idle()
        val shown = ads("showInterstitial")
        run.idle()
        assertEquals("success true", shown.toString())
    }

    @Test
    fun bannerReportsItsLoadAndNothingOnceDisposed() {
        ads("initSdk", mapOf("appId" to "app"))
        run.views.create("ad_tradplus_banner", 1, 320, 50, mapOf("unitID" to "banner", "width" to 320.0, "height" to 50.0))
        // An empty unitID reports adDidLoad with success=false. View 3 is disposed before the
        // idle, so it sends nothing.
        run.views.create("ad_tradplus_banner", 2, 320, 50, mapOf("unitID" to ""))
        run.views.create("ad_tradplus_banner", 3, 320, 50, mapOf("unitID" to "banner"))
        run.views.dispose(3)
        run.idle()
        assertEquals(
            listOf(
                "invoke ad_tradplus_channel_1 [adDidLoad, {success=true, adInfo={network_id=null}}]",
                "invoke ad_tradplus_channel_2 [adDidLoad, {success=false}]"
            ),
            run.messenger.sent.map { it.toString() }
        )
    }
}
