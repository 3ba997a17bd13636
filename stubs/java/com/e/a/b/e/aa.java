// Stand-in for the WeChat SDK's media message (outside SDK, not in this project): title,
// description and thumbnail around one media object.
package com.e.a.b.e;

public class aa {
    public final ag b;
    /** Title. */
    public String c;
    /** Description. */
    public String d;
    /** Thumbnail image bytes (PNG). */
    public byte[] e;

    public aa(ag mediaObject) {
        this.b = mediaObject;
    }
}
