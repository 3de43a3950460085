/*
 * Reads the script as trimmed lines, skips blank lines and # lines, and maps each line's first
 * word to one AppRun step. After every step it idles the main looper once and prints only what is
 * new since the previous step: replies that have arrived, messages sent to Dart, the latest toast
 * and each activity started. Calls whose reply never arrived are listed at the end.
 */
package com.renmerel.tiktik.example

import android.content.Intent
import io.flutter.plugin.common.BinaryMessenger
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The example: runs the app and plays the Dart side from the script that -Dscript names, a step
 * a line (see README), printing what comes back. -Dlink and -DmessageId go in the launch intent.
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        // Without -Dscript the run reads example/jobs.txt, resolved against the working directory.
        val script = File(System.getProperty("script", "example/jobs.txt"))
        val run = AppRun(System.getProperty("link"), System.getProperty("messageId"))
        // Binding the review service is refused, so a scripted showStoreReviewAlert ends with an
        // error reply.
        run.removePlayStore()
        // Each call's script line with its reply object, kept while the reply kind is still none.
        val pending = mutableListOf<Pair<String, BinaryMessenger.Reply>>()
        var sentShown = 0
        var toastsShown = 0
        for (line in script.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            // words(n) splits into at most n pieces, so the last piece keeps its spaces. For
            // example, `call ch m {"a": 1}` with limit 4 gives ch, m and the whole JSON.
            fun words(limit: Int) = line.split(Regex("\\s+"), limit = limit)
            val rest = words(2).getOrElse(1) { "" }
            when (words(2)[0]) {
                "call" -> words(4).let { pending += line to run.call(it[1], it[2], json(it.getOrNull(3))) }
                "view" -> words(6).let {
                    run.views.create(it[1], it[2].toInt(), it[3].toInt(), it[4].toInt(), json(it.getOrNull(5)))
                }
                "dispose" -> run.views.dispose(rest.toInt())
                "listen" -> run.messenger.listen(rest, null)
                "cancel" -> run.messenger.cancel(rest, null)
                "intent" -> run.newIntent(rest)
                "androidId" -> run.setAndroidId(rest)
                "simOperator" -> run.setSimOperator(rest)
                "wait" -> run.idle(rest.toLong())
                else -> println("  unknown step")
            }
            // Idling for 0 ms runs only the work already due, so a reply posted during this step
            // is printed under it.
            run.idle()
            pending.filter { it.second.kind != "none" }.forEach { println("  reply: ${it.second}") }
            pending.removeAll { it.second.kind != "none" }
            // sent only grows, so dropping the messages already printed leaves just this step's
            // messages.
            run.messenger.sent.drop(sentShown).forEach { println("  to Dart: $it") }
            sentShown = run.messenger.sent.size
            // Only the latest toast text is available, so if one step shows several toasts, only
            // the last is printed.
            if (ShadowToast.shownToastCount() > toastsShown) {
                toastsShown = ShadowToast.shownToastCount()
                println("  toast: ${ShadowToast.getTextOfLatestToast()}")
            }
            // nextStartedActivity removes and returns the next recorded start and gives null when
            // none is left, which ends the sequence.
            generateSequence { shadowOf(run.app).nextStartedActivity }.forEach { println("  activity started: ${describe(it)}") }
        }
        pending.forEach { println("reply still none at the end: ${it.first}") }
        run.close()
    }

    /**
     * A missing argument gives null; otherwise the first JSON value in the text is parsed and
     * converted.
     */
    private fun json(text: String?): Any? = text?.let { dart(JSONTokener(it).nextValue()) }

    /** A JSON value as Dart's standard codec hands it to Android. */
    private fun dart(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { dart(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { dart(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }

    /**
     * An Intent held as an extra is described recursively, so a chooser also shows the share
     * intent inside it.
     */
    private fun describe(intent: Intent): String = listOfNotNull(intent.action, intent.dataString).joinToString(" ") +
        (intent.extras?.let { extras ->
            extras.keySet().joinToString(", ", " {", "}") { key ->
                "$key=" + extras.get(key).let { if (it is Intent) describe(it) else it }
            }
        } ?: "")
}
