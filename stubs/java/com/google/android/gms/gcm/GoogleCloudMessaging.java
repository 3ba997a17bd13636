// Stand-in for the Google Cloud Messaging client (outside service, not in this project):
// register makes the registration id locally and keeps it, so one app and sender set always get
// the same id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Sender ids are numeric project numbers; anything else fails as GCM does. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        for (String senderId : senderIds) {
            if (senderId == null || !senderId.matches("[0-9]+")) {
                throw new IOException("INVALID_SENDER");
            }
        }
        String key = String.join(",", senderIds);
        SharedPreferences prefs = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
        synchronized (GoogleCloudMessaging.class) {
            String id = prefs.getString(key, null);
            if (id == null) {
                // The id is made on the device here, while the real client gets it from Google's
                // servers.
                id = context.getPackageName() + ":" + UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(key, id).commit();
            }
            return id;
        }
    }
}
