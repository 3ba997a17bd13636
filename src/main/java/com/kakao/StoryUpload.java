package com.kakao;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Story Upload model
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Deprecated
public class StoryUpload {
    private String url;

    /**
     * Returns URL UploadResponse value
     *
     * @return {@link String} value
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return true if {@link #url} is not null.
     */
    @JsonIgnore
    public boolean hasUrl() {
        return url != null;
    }

    @Override
    public String toString() {
        // Output looks like StoryUpload{url='...'}; a null url prints as url='null'.
        final StringBuilder sb = new StringBuilder("StoryUpload{");
        sb.append("url='").append(url).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
