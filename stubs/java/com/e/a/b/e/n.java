// Stand-in for the WeChat SDK's "send message" request (outside SDK, not in this project).
package com.e.a.b.e;

public class n {
    /** Transaction id. */
    public String a;
    /** The message. */
    public aa d;
    /** Scene: 0 a chat, 1 the timeline. */
    public int e;
}
