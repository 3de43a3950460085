// Stand-in for the TTVideoEngine player (not served by any registry): see README.
package com.ss.ttvideoengine;

public interface SeekCompletionListener {
    void onCompletion(boolean success);
}
