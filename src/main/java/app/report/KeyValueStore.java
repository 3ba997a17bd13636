package app.report;

/**
 * Persistence addressed by bucket plus key; putString is overloaded to store an int or a String.
 */
public interface KeyValueStore {
    boolean getBoolean(String bucket, String key);
    int getInt(String bucket, String key);
    void putString(String bucket, String key, int value);
    void putString(String bucket, String key, String value);
    String getString(String bucket, String key);
}
