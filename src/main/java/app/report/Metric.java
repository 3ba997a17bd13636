/*
 * Holds one named measurement and turns it into a two-element JSON array, e.g. name "load" and
 * value 1.5 give ["load",1.5].
 */
package app.report;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One measured value of the APM body, sent as [name, value].
 */
public final class Metric {
    final String name;
    final double value;

    public Metric(String name, double value) {
        this.name = name;
        this.value = value;
    }

    /** Throws when the value has no JSON form (NaN or infinite). */
    JSONArray toJson() throws JSONException {
        return new JSONArray().put(name).put(value);
    }
}
