/*
 * Builds a DownloadTask from every constructor argument and checks that toString names each field
 * with its value. The checks include status 1 for STATUS_RUNNING, the byte counts 4096 and 10240
 * shown as hasDownloaded and size, and the movie ids.
 */
package com.renmerel.tiktik.download

import org.junit.Assert.assertTrue
import org.junit.Test

class DownloadTaskTest {

    @Test
    fun toStringShowsTheByteCountsAsDownloadedAndSize() {
        val task = DownloadTask(
            7, "task-7", DownloadStatus.STATUS_RUNNING, 40, 4096L, 10240L, "https://cdn/e1.mp4",
            "e1.mp4", "Movie", "Episode 1", "m-1", 11L, "720p", "cover.jpg", "/downloads", "{}",
            "video/mp4", true, false, false, 0L, 0L, "uuid-1", 2, 12, false
        )
        val text = task.toString()
        assertTrue(text, text.contains("status=1, progress=40,"))
        assertTrue(text, text.contains("hasDownloaded=4096, size=10240, speed=0,"))
        assertTrue(text, text.contains("movieId=m-1, movieEpisodeId=11,"))
    }
}
