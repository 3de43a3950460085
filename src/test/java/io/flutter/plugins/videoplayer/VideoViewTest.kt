/*
 * Plays a 2000 ms, 64 x 48 clip through the video platform view. The playback position follows the
 * main looper's clock as idle advances it. Helpers create a view of type
 * flutter.io/videoPlayer/view, call view 1's method channel, and read the messages recorded on
 * videoEvents n; reflection reads private fields.
 */
package io.flutter.plugins.videoplayer

import android.media.AudioManager
import com.renmerel.tiktik.example.AppRun
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Resolved against the working directory, both as a player url and as a File.
 */
private const val VIDEO = "src/test/resources/video.mp4"

@RunWith(RobolectricTestRunner::class)
class VideoViewTest {

    private lateinit var run: AppRun

    @Before
    fun launch() {
        run = AppRun()
    }

    @After
    fun close() = run.close()

    private fun open(url: String = VIDEO, viewId: Int = 1) =
        run.views.create("flutter.io/videoPlayer/view", viewId, 400, 400, mapOf("url" to url)) as VideoView

    private fun video(method: String, arguments: Any? = null) =
        run.call("flutter.io/videoPlayer/video1", method, arguments)

    private fun position() = video("getPosition").value

    private fun events(viewId: Int = 1) =
        run.messenger.sent.filter { it.channel == "flutter.io/videoPlayer/videoEvents$viewId" }

    private fun Any.field(name: String): Any? =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    @Test
    fun reportsTheVideoAndKeepsEventsUntilDartListens() {
        open()
        run.idle()
        // With no listener the sink queues events; listen then delivers all four at once, in
        // order.
        assertEquals(0, events().size)
        run.messenger.listen("flutter.io/videoPlayer/videoEvents1", null)
        assertEquals(
            listOf(
                mapOf("event" to "bufferingStart"),
                mapOf("event" to "initialized", "duration" to 2000, "width" to 64, "height" to 48),
                mapOf("event" to "bufferingUpdate", "values" to listOf(listOf(0, 2000))),
                mapOf("event" to "bufferingEnd")
            ),
            events().map { it.values[0] }
        )
        video("play")
        // Playing from 0 for the full 2000 ms reaches the end and sends completed.
        run.idle(2000)
        assertEquals(mapOf("event" to "completed"), events().last().values[0])
    }

    @Test
    fun httpSourcesGoThroughTheLoaderAndBadSourcesReportVideoError() {
        // Port 0 lets the system pick a free loopback port, which the url reads back from
        // server.address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/video.mp4") { exchange ->
            val bytes = File(VIDEO).readBytes()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            open("http://localhost:${server.address.port}/video.mp4", 1)
            open("src/test/resources/missing.mp4", 2)
            // A missing file and a file that is not a video both send one error event with code
            // VideoError.
            open("src/test/resources/robolectric.properties", 3)
            for (viewId in 1..3) run.messenger.listen("flutter.io/videoPlayer/videoEvents$viewId", null)
            run.idle()
        } finally {
            server.stop(0)
        }
        assertEquals("initialized", (events(1)[1].values[0] as Map<*, *>)["event"])
        for (viewId in 2..3) {
            assertEquals(listOf("error"), events(viewId).map { it.kind })
            assertEquals("VideoError", events(viewId)[0].values[0])
        }
    }

    @Test
    fun playbackControls() {
        val view = open()
        run.messenger.listen("flutter.io/videoPlayer/videoEvents1", null)
        run.idle()
        video("play")
        // 500 ms of playing gives position 500, and paused time adds nothing.
        run.idle(500)
        assertEquals(500L, position())
        video("pause")
        run.idle(500)
        assertEquals(500L, position())

        val seek = video("seekTo", mapOf("position" to 1500))
        // seekTo answers only after the looper runs. Later, 99999 ends at the duration, 2000.
        assertEquals("none", seek.kind)
        run.idle()
        assertEquals("success", seek.kind)
        assertEquals(1500L, position())
        video("seekTo", mapOf("position" to 99999))
        assertEquals(2000L, position())

        video("restart")
        run.idle(100)
        assertEquals(100L, position())
        video("setLooping", mapOf("isLooping" to true))
        // From 100, another 2500 ms makes 2600, which wraps past 2000 to 600 without sending
        // completed.
        run.idle(2500)
        assertEquals(600L, position())
        assertEquals(0, events().count { it.values[0] == mapOf("event" to "completed") })

        // A missing mute argument gets an error with code "mute is null". After dispose, the
        // view's channel answers notImplemented.
        assertEquals("error [mute is null, null, null]", video("setMute").toString())
        assertEquals("success null", video("setMute", mapOf("mute" to true)).toString())
        run.views.dispose(1)
        assertEquals("notImplemented", video("play").kind)
        view.dispose()
    }

    @Test
    fun volumeAndRateAreClamped() {
        val engine = open().field("ttVideoEngine")!!
        run.idle()
        val max = run.app.getSystemService(AudioManager::class.java)!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // A volume above the range sets the player to the music stream's maximum; a negative
        // volume sets it to 0.
        video("setVolume", mapOf("volume" to 2.0))
        assertEquals(max.toFloat(), engine.field("leftVolume"))
        video("setVolume", mapOf("volume" to -1.0))
        assertEquals(0f, engine.field("rightVolume"))
        video("setRate", mapOf("rate" to 3.0))
        video("play")
        run.idle(500)
        // Rate 3.0 plays at 2x, so 500 ms of clock gives position 1000.
        assertEquals(1000L, position())
    }

    @Test
    fun ratioZeroFillsTheViewAndOthersFitThePicture() {
        val surface = open().getChildAt(0)
        run.idle(100)
        // 64 x 48 pixels with a 4:3 sample aspect ratio: a 16:9 picture in a 400 x 400 view.
        video("setRatio", mapOf("ratio" to 0))
        assertEquals(711 to 400, surface.layoutParams.run { width to height })
        video("setRatio", mapOf("ratio" to 1))
        assertEquals(400 to 225, surface.layoutParams.run { width to height })
    }
}
