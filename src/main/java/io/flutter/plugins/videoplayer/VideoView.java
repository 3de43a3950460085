/*
 * Hosts a native video player inside a FrameLayout and connects it to Flutter through an event
 * channel and a method channel. The constructor adds a full-size SurfaceView and registers it and
 * this container with a DisplayMode helper. initPlayer must then be called to wire both channels,
 * create the engine on that surface, choose a remote or local source, prepare it and attach
 * listeners. Engine callbacks become map events sent through the shared eventSink, while method
 * calls dispatch to small playback wrappers around the engine. Video size, sample aspect ratio and
 * container size changes all feed displayMode, and dispose releases the engine and detaches the
 * method handler.
 */
package io.flutter.plugins.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ss.ttm.player.PlaybackParams;
import com.ss.ttvideoengine.SARChangeListener;
import com.ss.ttvideoengine.SeekCompletionListener;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.VideoEngineListener;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VideoView extends FrameLayout {

    private final String TAG = "TTPlayer";
    private EventChannel eventChannel;

    /**
     * Single sink shared by every engine callback; its delegate is the Flutter sink while a
     * listener is attached and null after onCancel.
     */
    private final QueuingEventSink eventSink = new QueuingEventSink();
    private final DisplayMode displayMode = new DisplayMode();


    private SurfaceView surfaceView ;
    private TTVideoEngine ttVideoEngine;

    private MethodChannel methodChannel;

    /**
     * Starting at -1000 lets the first buffering update of 0 ms pass the 1000 ms threshold in
     * onBufferingUpdate, since |0 - (-1000)| = 1000.
     */
    private int lastBufferedPosition = -1000;
    /**
     * Set true on the first onPrepared and never reset here; it gates the one-time initialized
     * event and whether dispose calls stop.
     */
    private boolean isInitialized = false;

    public void setDisplayMode(int displayMode) {
        this.displayMode.setDisplayMode(displayMode);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reapplies the display layout on every container resize so the surface follows the view's
        // new bounds.
        displayMode.apply();
    }

    public VideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        // Index 0 keeps the surface beneath any child views added later.
        addView(surfaceView,0,new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        displayMode.setContainerView(this);
        displayMode.setDisplayView(surfaceView);
    }

    /**
     * Requires a non-null url and both channels, and must run before any method call or dispose,
     * since those dereference the engine and methodChannel.
     */
    void initPlayer(String url, EventChannel eventChannel, MethodChannel methodChannel) {
        this.eventChannel = eventChannel;
        this.methodChannel = methodChannel;
        eventChannel.setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink sink) {
                        eventSink.setDelegate(sink);
                    }

                    @Override
                    public void onCancel(Object arguments) {
                        eventSink.setDelegate(null);
                        // Clearing the stream handler here means a later listen on this channel is
                        // no longer routed to this view's sink.
                        eventChannel.setStreamHandler(null);
                    }
                });
        // Each branch answers the result once; seekTo defers its answer to the seek completion
        // callback, and any exception thrown while handling is reported as "error" with its
        // message.
        methodChannel.setMethodCallHandler((call, result) -> {
            try {
                switch (call.method) {
                    case "play":
                        play();
                        result.success(null);
                        break;
                    case "restart":
                        restart();
                        result.success(null);
                        break;
                    case "pause":
                        pause();
                        result.success(null);
                        break;
                    case "setVolume":
                        // call.argument casts to the declared type, so a value of another type
                        // throws and is answered by the catch below.
                        Double volume = call.argument("volume");
                        if (volume != null) {
                            setVolume(volume);
                            result.success(null);
                        } else {
                            result.error("volume is null",null,null);
                        }
                        break;
                    case "setLooping":
                        Boolean isLooping = call.argument("isLooping");
                        if (isLooping != null) {
                            setLooping(isLooping);
                            result.success(null);
                        } else {
                            result.error("isLooping is null",null,null);
                        }
                        break;
                    case "setMute":
                        Boolean mute = call.argument("mute");
                        if (mute != null) {
                            setMute(mute);
                            result.success(null);
                        } else {
                            result.error("mute is null",null,null);
                        }
                        break;
                    case "setRate":
                        Double rate = call.argument("rate");
                        if (rate != null) {
                            setRate(rate);
                            result.success(null);
                        } else {
                            result.error("rate is null",null,null);
                        }
                        break;
                    case "setRatio":
                        Integer ratio = call.argument("ratio");
                        if (ratio != null) {
                            setRatio(ratio);
                            result.success(null);
                        } else {
                            result.error("rate is null",null,null);
                        }
                        break;
                    case "seekTo":
                        // Read as Number so either an Integer or a Long from Dart is accepted
                        // before being narrowed to long.
                        Number position = call.argument("position");
                        if (position != null) {
                            seekTo(position.longValue(), result);
                        } else {
                            result.error("position is null",null,null);
                        }
                        break;
                    case "getPosition":
                        result.success(getPosition());
                        break;
                    default:
                        result.notImplemented();
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
                result.error("error", e.getMessage(), null);
            }
        });
        ttVideoEngine = new TTVideoEngine(getContext(), 0);
        ttVideoEngine.setSurfaceHolder(surfaceView.getHolder());

        // Any url starting with "http", including "https", is loaded through the data loader keyed
        // by its MD5 hex string; everything else is treated as a file path and passed as an
        // absolute path.
        if (url.startsWith("http")){
            // enable the data loader for remote sources
            ttVideoEngine.setIntOption(160, 1);
            String md5Str = getMD5Str(url);
            ttVideoEngine.setDirectUrlUseDataLoader(url, md5Str);
        }else {
            File file = new File(url);
            ttVideoEngine.setLocalURL(file.getAbsolutePath());
        }

        ttVideoEngine.prepare();

        ttVideoEngine.setListener(new VideoEngineListener() {
            @Override
            public void onPrepare(TTVideoEngine ttPlayer) {

            }

            @Override
            public void onError(com.ss.ttvideoengine.utils.Error error) {
                eventSink.error(
                        "VideoError", "aliplayer had error :msg:"+error.description+"//code:"+error.code, null);
            }

            @Override
            public void onLoadStateChanged(TTVideoEngine ttPlayer, int loadState) {
                // Load state 1 is reported as bufferingEnd and 2 as bufferingStart; any other
                // state sends nothing.
                switch (loadState){
                    case 1: {
                        Map<String, Object> event = new HashMap<>();
                        event.put("event", "bufferingEnd");
                        eventSink.success(event);
                        break;
                    }
                    case 2: {
                        Map<String, Object> event = new HashMap<>();
                        event.put("event", "bufferingStart");
                        eventSink.success(event);
                        break;
                    }
                }
            }

            @Override
            public void onPlaybackStateChanged(TTVideoEngine ttPlayer, int playbackState) {
                switch (playbackState){
                    default:
                        break;
                }
            }

            @Override
            public void onStreamChanged(TTVideoEngine ttPlayer, int type) {

            }

            @Override
            public void onVideoSizeChanged(TTVideoEngine ttPlayer, int width, int height) {
                displayMode.setVideoSize(width,height);
            }

            @Override
            public void onBufferingUpdate(TTVideoEngine ttPlayer, int percent) {

                // Converts the buffered percentage to milliseconds using int arithmetic, e.g. 40
                // percent of a 120000 ms duration gives 48000.
                int bufferedPosition = percent * ttPlayer.getDuration() / 100;
                // Throttles events to moves of at least 1000 ms: after 48000 is sent, 48500 is
                // skipped and 49000 is sent.
                if (Math.abs(bufferedPosition - lastBufferedPosition) >= 1000) {
                    lastBufferedPosition = bufferedPosition;
                    sendBufferingUpdate(lastBufferedPosition);
                }
            }

            @Override
            public void onPrepared(TTVideoEngine ttPlayer) {
                // The display size is refreshed on every prepare, but the initialized event goes
                // out only the first time.
                displayMode.setVideoSize(ttPlayer.getVideoWidth(),ttPlayer.getVideoHeight());
                if (!isInitialized) {
                    isInitialized = true;
                    sendInitialized();
                }
            }

            @Override
            public void onCompletion(TTVideoEngine ttPlayer) {
                Map<String, Object> event = new HashMap<>();
                event.put("event", "completed");
                eventSink.success(event);
            }

            @Override
            public void onVideoStatusException(int status) {

            }

            @Override
            public void onRenderStart(TTVideoEngine ttPlayer) {

            }
        });

        ttVideoEngine.setSARChangeListener(new SARChangeListener() {
            @Override
            public void onSARChanged(int sarWidth, int sarHeight) {
                // Non-positive values are ignored; otherwise the ratio is width over height, e.g.
                // 4 and 3 give about 1.333.
                if (sarWidth > 0 && sarHeight> 0) {
                    displayMode.setSampleAspectRatio((float) sarWidth/sarHeight);
                }
            }
        });
    }


    /**
     * MD5 hex digest of the given string, used as the data loader cache key.
     *
     * @param message
     * @return
     */
    public String getMD5Str(String message) {
        // Digests the UTF-8 bytes of message and hex-encodes them, giving 32 lowercase characters
        // for MD5.
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(message.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        // Each byte is masked to 0..255 and written as two hex digits, padding a leading zero,
        // e.g. 0x0A becomes "0a" and -1 becomes "ff".
        for (int i = 0; i < byteArray.length; i++) {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }

        return md5StrBuff.toString();
    }





    void sendBufferingUpdate(Number bufferedPosition) {
        Map<String, Object> event = new HashMap<>();
        event.put("event", "bufferingUpdate");
        // Sends one buffered range from 0 to the given position, as a list holding a single pair,
        // e.g. [[0, 48000]].
        event.put("values", Collections.singletonList(
                Arrays.asList(
                        0,
                        bufferedPosition
                )
        ));
        eventSink.success(event);
    }

    private void sendInitialized() {
        // Duration and video size are read from the engine when the event is built, so they
        // reflect its state after prepare.
        if (isInitialized) {
            Map<String, Object> event = new HashMap<>();
            event.put("event", "initialized");
            event.put("duration", ttVideoEngine.getDuration());
            event.put("width", ttVideoEngine.getVideoWidth());
            event.put("height", ttVideoEngine.getVideoHeight());
            eventSink.success(event);
        }
    }

    private void restart() {
        // Setting the start time to 0 before play makes playback begin from the start.
        ttVideoEngine.setStartTime(0);
        ttVideoEngine.play();
    }

    /**
     * Returns the default display's width in pixels, read through the application context's window
     * manager.
     */
    public static int getWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }


    void play() {
        ttVideoEngine.play();
    }

    void pause() {
        ttVideoEngine.pause();
    }

    void setLooping(boolean looping) {
        ttVideoEngine.setLooping(looping);
    }

    void setVolume(double volume) {
        // Clamps volume to [0, 1] and scales it by the engine's maximum for both channels, e.g.
        // 0.5 with a maximum of 15 gives 7.5 and 1.7 gives 15.
        float bracketedValue = (float) Math.max(0.0, Math.min(1.0, volume));
        float maxVolume = ttVideoEngine.getMaxVolume();
        ttVideoEngine.setVolume(maxVolume * bracketedValue, maxVolume * bracketedValue);
    }
    void setMute(boolean mute) {
        ttVideoEngine.setIsMute(mute);
    }
    void setRate(double rate) {
        // Clamps speed to [0, 2], so a request of 3.0 plays at 2.0, and passes it through a fresh
        // PlaybackParams.
        float bracketedValue = (float) Math.max(0.0, Math.min(2.0, rate));
        PlaybackParams params = new PlaybackParams();
        params.setSpeed(bracketedValue);
        ttVideoEngine.setPlaybackParams(params);
    }

    void setRatio(int ratio) {
        // A ratio of 0 fills the view; any other value fits the whole picture in it.
        setDisplayMode(ratio == 0 ? DisplayMode.MODE_FILL : DisplayMode.MODE_FIT);
    }

    void seekTo(long location, MethodChannel.Result result) {
        // Only the upper bound is clamped: a position past the end seeks to the duration.
        if (location > ttVideoEngine.getDuration()) {
            location = ttVideoEngine.getDuration();
        }
        // The method-call result is answered with null when the seek completes, whatever the
        // success flag.
        ttVideoEngine.seekTo((int) location, new SeekCompletionListener(){
            @Override
            public void onCompletion(boolean success) {
                result.success(null);
            }
        });

    }

    long getPosition() {
        // Current playback time as reported by the engine, widened to long for the method-call
        // reply.
        return ttVideoEngine.getCurrentPlaybackTime();
    }

    /**
     * Stops playback only after the first prepare, releases the engine whenever it exists and
     * nulls it so a second call skips the release, then removes the method handler.
     */
    public void dispose() {
        if (isInitialized && ttVideoEngine != null) {
            ttVideoEngine.stop();
        }

        if (ttVideoEngine != null) {
            ttVideoEngine.release();
            ttVideoEngine = null;
        }
        methodChannel.setMethodCallHandler(null);
    }


}
