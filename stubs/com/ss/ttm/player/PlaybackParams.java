// Stand-in for the TTVideoEngine player (not served by any registry): see README.
package com.ss.ttm.player;

public class PlaybackParams {
    private float speed = 1f;

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }
}
