// Stand-in for the TTVideoEngine player (not served by any registry): see README.
package com.ss.ttvideoengine;

public interface SARChangeListener {
    void onSARChanged(int sarWidth, int sarHeight);
}
