/*
 * Downloads one image per save call on a new background thread and writes it to the app-specific
 * external Pictures folder. download does the HTTP fetch and the file write, and returns null on
 * any failure. save then asks the media scanner to scan a saved file and posts a success or
 * failure toast through the web view, so the toast is shown on its UI thread. Each getInstance
 * call builds a fresh instance that keeps the application context for scanning and toasts.
 */
package com.renlavel.lottedutyfreeChinaBusan.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.Toast;

import com.renlavel.lottedutyfreeChinaBusan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves an image the page names into the app's picture folder (file named after the last part of
 * its URL), makes it known to the media scanner and tells the user through the web view's thread.
 */
public class ImageSaver {
    private final Context context;
    private final WebView webView;

    private ImageSaver(Context context, WebView webView) {
        this.context = context.getApplicationContext();
        this.webView = webView;
    }

    public static ImageSaver getInstance(Context context, WebView webView) {
        return new ImageSaver(context, webView);
    }

    /** Downloads on a thread of its own; the page's bridge call returns at once. */
    public void save(final String imageUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File saved = download(imageUrl);
                final int text = saved != null ? R.string.image_saved : R.string.image_save_failed;
                if (saved != null) {
                    MediaScannerConnection.scanFile(context, new String[]{saved.getAbsolutePath()}, null, null);
                }
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    File download(String imageUrl) {
        if (imageUrl == null || imageUrl.length() == 0) {
            return null;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The file name is the URL's last path segment without any query: .../a/b.jpg?w=1 becomes
        // b.jpg. A URL ending in '/' gives an empty name, so nothing is downloaded.
        String name = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        if (dir == null || name.length() == 0) {
            return null;
        }
        // The mkdirs result is not checked. If the folder cannot be made, opening the output
        // stream throws and the catch returns null.
        dir.mkdirs();
        File file = new File(dir, name);
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 returns null before the file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return file;
        } catch (Exception e) {
            AppLogger.error(e);
            // The stream is closed before delete so the partial file is released. The finally
            // closes it again, which does nothing on a closed stream.
            FileUtil2.close(out);
            file.delete();
            return null;
        } finally {
            FileUtil2.close(in);
            FileUtil2.close(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
