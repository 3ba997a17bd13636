/*
 * Posts a UTF-8 JSON body over HttpURLConnection and returns the reply text. A non-2xx status or
 * any I/O failure reaches the caller as IOException. The connection is disconnected in every case.
 */
package app.report;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP POST of a JSON body to one URL.
 */
final class UrlRequest {
    final URL url;

    UrlRequest(URL url) {
        this.url = url;
    }

    /** Returns the answer's body; a status outside 2xx is an IOException. */
    String post(String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // 15000 ms each for connecting and reading, so a stalled server fails the post after
            // about 15 s in either phase.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            } finally {
                // The output is closed before the response code is read; the request is not
                // complete until the body is written out.
                out.close();
            }
            int code = connection.getResponseCode();
            // Integer division picks the status class: 204 / 100 is 2 and passes, while 301 / 100
            // is 3 and throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // The reply is decoded as UTF-8 whatever charset the server names.
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
