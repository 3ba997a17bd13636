// Stand-in for the KakaoLink SDK's message builder (outside SDK, not in this project): collects
// the text parts of one KakaoTalk message.
package com.kakao;

public class z {
    private final StringBuilder text = new StringBuilder();

    /** Adds a text part; parts are joined by new lines. */
    public z a(String part) throws k {
        if (part == null || part.trim().length() == 0) {
            throw new k("empty text");
        }
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(part);
        return this;
    }

    /** The finished message. */
    public String a() throws k {
        if (text.length() == 0) {
            throw new k("no message");
        }
        return text.toString();
    }
}
