/*
 * Builds the URL for one upload by joining a base URL and a path, and turns a malformed result
 * into an unchecked IllegalArgumentException.
 */
package app.report;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Joins a base URL from the settings and an endpoint path.
 */
final class ApiUrlBuilder {
    private final String baseUrl;
    private final String path;

    ApiUrlBuilder(String baseUrl, String path) {
        this.baseUrl = baseUrl;
        this.path = path;
    }

    URL build() {
        String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        try {
            return new URL(base + path);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Bad report URL: " + base + path, e);
        }
    }
}
