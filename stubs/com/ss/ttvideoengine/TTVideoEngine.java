// Stand-in for the TTVideoEngine player (not served by any registry): see README. No decoding and
// no drawing: it reads the duration and picture size from the source's MP4 header, and plays as
// a clock on the main looper. Every callback comes later, on the main thread.
package com.ss.ttvideoengine;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.ss.ttm.player.PlaybackParams;
import com.ss.ttvideoengine.utils.Error;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TTVideoEngine {

    private static final int ERROR_UNREADABLE = -1;
    private static final int ERROR_NOT_MP4 = -2;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = this::reachEnd;
    private VideoEngineListener listener;
    private SARChangeListener sarChangeListener;
    private String source;
    private int duration;
    private int videoWidth;
    private int videoHeight;
    private int startTime = -1;
    /** The position in ms at the uptime 'since'; while playing it advances from there. */
    private int position;
    private long since;
    private boolean playing;
    private boolean looping;
    private boolean mute;
    private float speed = 1f;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    public TTVideoEngine(Context context, int type) {
        this.context = context;
    }

    /** The stand-in draws nothing on the surface. */
    public void setSurfaceHolder(SurfaceHolder holder) {
    }

    /**
     * Options are ignored here, while the real engine applies them to playback.
     */
    public void setIntOption(int key, int value) {
    }

    /** An http(s) source, read with the platform's URL connection. */
    public void setDirectUrlUseDataLoader(String url, String key) {
        source = url;
    }

    public void setLocalURL(String path) {
        source = path;
    }

    public void setListener(VideoEngineListener listener) {
        this.listener = listener;
    }

    public void setSARChangeListener(SARChangeListener listener) {
        sarChangeListener = listener;
    }

    public void prepare() {
        handler.post(this::load);
    }

    private void load() {
        int[] header;
        try (InputStream in = source.startsWith("http") ? new URL(source).openStream() : new FileInputStream(source)) {
            header = readHeader(new DataInputStream(new BufferedInputStream(in)));
        } catch (IOException e) {
            listener.onError(new Error(ERROR_UNREADABLE, "cannot read " + source + ": " + e.getMessage()));
            return;
        }
        if (header == null) {
            listener.onError(new Error(ERROR_NOT_MP4, source + " is not an MP4 video"));
            return;
        }
        duration = header[0];
        videoWidth = header[1];
        videoHeight = header[2];
        listener.onLoadStateChanged(this, 2);
        listener.onPrepared(this);
        listener.onVideoSizeChanged(this, videoWidth, videoHeight);
        if (header[3] > 0 && sarChangeListener != null) {
            sarChangeListener.onSARChanged(header[3], header[4]);
        }
        listener.onBufferingUpdate(this, 100);
        listener.onLoadStateChanged(this, 1);
        if (playing) {
            play();
        }
    }

    public int getDuration() {
        return duration;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /** The position that the next play() starts from. */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    /**
     * No play, pause or stop here ever calls onPlaybackStateChanged, and onRenderStart never
     * comes, while the real engine reports both.
     */
    public void play() {
        position = startTime >= 0 ? startTime : getCurrentPlaybackTime();
        startTime = -1;
        playing = true;
        since = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    public void pause() {
        position = getCurrentPlaybackTime();
        playing = false;
        handler.removeCallbacks(end);
    }

    public void stop() {
        pause();
    }

    /** Nothing is reported after this. */
    public void release() {
        stop();
        handler.removeCallbacksAndMessages(null);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public int getMaxVolume() {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Volume and mute are only stored, as this stub makes no sound; the real engine applies them
     * to its audio.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    public void setIsMute(boolean mute) {
        this.mute = mute;
    }

    public void setPlaybackParams(PlaybackParams params) {
        position = getCurrentPlaybackTime();
        since = SystemClock.uptimeMillis();
        speed = params.getSpeed();
        scheduleEnd();
    }

    public void seekTo(int position, SeekCompletionListener listener) {
        this.position = Math.max(0, Math.min(duration, position));
        since = SystemClock.uptimeMillis();
        scheduleEnd();
        // Success is always reported here, after the target is clamped to between 0 and the
        // duration; the real engine can report a failed seek with false.
        handler.post(() -> listener.onCompletion(true));
    }

    public int getCurrentPlaybackTime() {
        long played = playing ? (long) ((SystemClock.uptimeMillis() - since) * speed) : 0;
        return (int) Math.min(duration, position + played);
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (playing && speed > 0 && duration > 0) {
            handler.postDelayed(end, (long) Math.ceil((duration - position) / speed));
        }
    }

    private void reachEnd() {
        if (looping) {
            position = 0;
            since = SystemClock.uptimeMillis();
            scheduleEnd();
        } else {
            position = duration;
            playing = false;
            listener.onCompletion(this);
        }
    }

    /**
     * The duration in ms, the picture's width and height, and its sample aspect ratio (0, 0 when
     * the file gives none) from the MP4 header; null when the source is no MP4 video.
     */
    private static int[] readHeader(DataInputStream in) throws IOException {
        ByteBuffer moov = null;
        for (boolean first = true; moov == null; first = false) {
            byte[] head = new byte[8];
            try {
                in.readFully(head);
            } catch (EOFException noMoov) {
                return null;
            }
            ByteBuffer box = ByteBuffer.wrap(head);
            long size = box.getInt() & 0xFFFFFFFFL;
            String type = fourCC(box, 4);
            long body = size == 1 ? in.readLong() - 16 : size - 8;
            if ((first && !type.equals("ftyp")) || size == 0 || body < 0) {
                return null;
            } else if (type.equals("moov")) {
                moov = ByteBuffer.allocate((int) body);
                in.readFully(moov.array());
            } else {
                in.skipNBytes(body);
            }
        }
        try {
            ByteBuffer mvhd = child(moov, "mvhd");
            boolean longTimes = mvhd.get(0) == 1;
            long timescale = mvhd.getInt(longTimes ? 20 : 12) & 0xFFFFFFFFL;
            long units = longTimes ? mvhd.getLong(24) : mvhd.getInt(16) & 0xFFFFFFFFL;
            for (ByteBuffer trak : children(moov, "trak")) {
                ByteBuffer mdia = child(trak, "mdia");
                if (!fourCC(child(mdia, "hdlr"), 8).equals("vide")) {
                    continue;
                }
                // The first sample entry: its size at 8, its width and height at 40 and 42, and
                // its own boxes (pasp among them) from 94.
                ByteBuffer stsd = child(child(child(mdia, "minf"), "stbl"), "stsd");
                ByteBuffer pasp = child(stsd.slice(94, stsd.getInt(8) - 86), "pasp");
                return new int[] {(int) (units * 1000 / timescale), stsd.getShort(40) & 0xFFFF,
                        stsd.getShort(42) & 0xFFFF, pasp == null ? 0 : pasp.getInt(0), pasp == null ? 0 : pasp.getInt(4)};
            }
        } catch (RuntimeException malformed) {
            return null;
        }
        return null;
    }

    private static ByteBuffer child(ByteBuffer region, String type) {
        List<ByteBuffer> boxes = children(region, type);
        return boxes.isEmpty() ? null : boxes.get(0);
    }

    /** The bodies of the boxes of this type in region. */
    private static List<ByteBuffer> children(ByteBuffer region, String type) {
        List<ByteBuffer> boxes = new ArrayList<>();
        for (int at = 0; at + 8 <= region.limit(); ) {
            int size = region.getInt(at);
            if (size < 8 || at + size > region.limit()) {
                break;
            }
            if (fourCC(region, at + 4).equals(type)) {
                boxes.add(region.slice(at + 8, size - 8));
            }
            at += size;
        }
        return boxes;
    }

    private static String fourCC(ByteBuffer buffer, int at) {
        byte[] bytes = new byte[4];
        buffer.get(at, bytes);
        return new String(bytes, StandardCharsets.US_ASCII);
    }
}
