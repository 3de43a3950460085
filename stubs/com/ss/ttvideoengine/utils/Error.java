// Stand-in for the TTVideoEngine player (not served by any registry): see README.
package com.ss.ttvideoengine.utils;

public class Error {
    public final int code;
    public final String description;

    public Error(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
