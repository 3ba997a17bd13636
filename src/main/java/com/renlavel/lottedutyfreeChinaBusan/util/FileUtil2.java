/*
 * Static helpers for files and bundled assets. Each one catches I/O failures, logs them and
 * returns a fallback value instead of throwing.
 */
package com.renlavel.lottedutyfreeChinaBusan.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers: deleting a downloaded file and reading a bundled asset as text.
 */
public final class FileUtil2 {
    private FileUtil2() {
    }

    /** Deletes the file if it is there; true when no file is left at the path. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        // A path with no file counts as success, so false comes only from a null path or a failed
        // delete.
        return !f.exists() || f.delete();
    }

    /** The asset's text as UTF-8, or "" when it cannot be read. */
    public static String readAssetText(String name, Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1, so the whole asset is held in
            // memory before it is decoded.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            AppLogger.error(e);
            return "";
        } finally {
            // Runs after both success and failure. If open threw, in is still null, and close
            // accepts null.
            close(in);
        }
    }

    /** Closes the stream, if there is one; a failure to close is logged. */
    public static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                AppLogger.error(e);
            }
        }
    }
}
