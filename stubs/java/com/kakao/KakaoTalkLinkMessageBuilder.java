// Stand-in for the KakaoLink SDK's message builder (outside SDK, not in this project): collects
// the text parts of one KakaoTalk message.
package com.kakao;

public class KakaoTalkLinkMessageBuilder {
    private final StringBuilder text = new StringBuilder();

    /** Adds a text part; parts are joined by new lines. */
    public KakaoTalkLinkMessageBuilder addText(String part) throws KakaoParameterException {
        if (part == null || part.trim().length() == 0) {
            throw new KakaoParameterException("empty text");
        }
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(part);
        return this;
    }

    /** The finished message. */
    public String build() throws KakaoParameterException {
        if (text.length() == 0) {
            throw new KakaoParameterException("no message");
        }
        return text.toString();
    }
}
