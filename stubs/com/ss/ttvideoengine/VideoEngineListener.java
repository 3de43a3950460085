// Stand-in for the TTVideoEngine player (not served by any registry): see README.
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.utils.Error;

public interface VideoEngineListener {
    void onPrepare(TTVideoEngine engine);

    void onError(Error error);

    void onLoadStateChanged(TTVideoEngine engine, int loadState);

    void onPlaybackStateChanged(TTVideoEngine engine, int playbackState);

    void onStreamChanged(TTVideoEngine engine, int type);

    void onVideoSizeChanged(TTVideoEngine engine, int width, int height);

    void onBufferingUpdate(TTVideoEngine engine, int percent);

    void onPrepared(TTVideoEngine engine);

    void onCompletion(TTVideoEngine engine);

    void onVideoStatusException(int status);

    void onRenderStart(TTVideoEngine engine);
}
