package com.kakao;

/**
 * Types related to Story Post
 *
 */
public enum StoryPostType {
    // enumerations
    /**
     * Story Post write only with a Note content.
     */
    NOTE("NOTE", "v1/api/story/post/note"),
    /**
     * Story Post write with a Photo content.
     */
    PHOTO("PHOTO", "v1/api/story/post/photo"),

    /**
     * Story Post write with a Link content.
     */
    LINK("LINK", "v1/api/story/post/link"),

    /**
     * Unknown type. Has no api path.
     */
    NOT_SUPPORTED("NOT_SUPPORTED", null);

    private final String name;
    private final String path;

    private StoryPostType(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /**
     * Matches the constructor's name string exactly and case-sensitively; null or unknown names
     * return NOT_SUPPORTED instead of throwing.
     */
    protected static StoryPostType fromName(String name) {
        for (StoryPostType type : StoryPostType.values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return NOT_SUPPORTED;
    }

    /**
     * Null for NOT_SUPPORTED.
     */
    String getPath() {
        return path;
    }
}
