/*
 * Callers must set the container and display views first, because apply() reads both. Each setter
 * for the mode, the video size or the sample aspect ratio lays the view out again at once.
 */
package io.flutter.plugins.videoplayer;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Sizes the display view, centred in its container, for the video's picture: mode 4 fits the
 * whole picture inside the container, mode 3 fills the container and the overflow is cut. Until
 * a video size is known, and in any other mode, the display view fills the container.
 */
final class DisplayMode {

    static final int MODE_FILL = 3;
    static final int MODE_FIT = 4;

    private View containerView;
    private View displayView;
    private int displayMode;
    private int videoWidth;
    private int videoHeight;
    /**
     * Defaults to 1, so pixels count as square until a ratio is set.
     */
    private float sampleAspectRatio = 1f;

    void setContainerView(View containerView) {
        this.containerView = containerView;
    }

    void setDisplayView(View displayView) {
        this.displayView = displayView;
    }

    void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        apply();
    }

    void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        apply();
    }

    void setSampleAspectRatio(float sampleAspectRatio) {
        this.sampleAspectRatio = sampleAspectRatio;
        apply();
    }

    void apply() {
        int width = FrameLayout.LayoutParams.MATCH_PARENT;
        int height = FrameLayout.LayoutParams.MATCH_PARENT;
        // A container that has not been laid out yet has size 0, which leaves the display view
        // matching its parent.
        int containerWidth = containerView.getWidth();
        int containerHeight = containerView.getHeight();
        if ((displayMode == MODE_FILL || displayMode == MODE_FIT) && videoWidth > 0 && videoHeight > 0
                && containerWidth > 0 && containerHeight > 0) {
            // The displayed width divided by the height. For example, 64 x 48 pixels with a ratio
            // of 4/3 gives 64 * 1.333 / 48 = 1.78.
            float aspect = videoWidth * sampleAspectRatio / videoHeight;
            boolean widerThanContainer = aspect > (float) containerWidth / containerHeight;
            width = containerWidth;
            height = containerHeight;
            // Fitting keeps the container's side that the picture would overflow; filling keeps
            // the other one.
            if (widerThanContainer == (displayMode == MODE_FIT)) {
                height = Math.round(containerWidth / aspect);
            } else {
                width = Math.round(containerHeight * aspect);
            }
        }
        // Gravity.CENTER makes a cut fill picture overflow equally on both sides.
        displayView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }
}
