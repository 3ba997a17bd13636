/*
 * Implements KeyValueStore on SharedPreferences. Each bucket name maps to its own private
 * preferences file. Every value, numeric or not, is written as a string, so getInt and getBoolean
 * parse what putString stored.
 */
package app.report;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The KeyValueStore the library keeps its state in: one SharedPreferences file per bucket, every
 * value kept as text, so numbers and flags read back from what putString wrote.
 */
final class PrefsKeyValueStore implements KeyValueStore {
    private final Context context;

    PrefsKeyValueStore(Context context) {
        this.context = context;
    }

    private SharedPreferences bucket(String bucket) {
        // Bucket "choice" maps to the preferences file "app.report.choice", keeping each bucket's
        // keys apart from the others.
        return context.getSharedPreferences("app.report." + bucket, Context.MODE_PRIVATE);
    }

    /** True for a stored non-zero number. */
    @Override
    public boolean getBoolean(String bucket, String key) {
        return getInt(bucket, key) != 0;
    }

    /** 0 when nothing (or no number) is stored. */
    @Override
    public int getInt(String bucket, String key) {
        try {
            // An absent key gives parseInt(null), which throws NumberFormatException, so it reads
            // as 0, the same as stored text like "abc".
            return Integer.parseInt(getString(bucket, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void putString(String bucket, String key, int value) {
        // The int is stored as its decimal text, e.g. 1 becomes "1", which getInt parses back.
        putString(bucket, key, String.valueOf(value));
    }

    /** A null value removes the key. */
    @Override
    public void putString(String bucket, String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after already sees the change.
        SharedPreferences.Editor editor = bucket(bucket).edit();
        (value == null ? editor.remove(key) : editor.putString(key, value)).apply();
    }

    @Override
    public String getString(String bucket, String key) {
        return bucket(bucket).getString(key, null);
    }
}
