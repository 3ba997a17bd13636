// Stand-in for the GCM client library's base service (outside library, not in this project): an
// IntentService that hands the c2dm RECEIVE and REGISTRATION intents to the subclass's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            onMessage(context, intent);
        } else if (ACTION_REGISTRATION.equals(action)) {
            String error = intent.getStringExtra(EXTRA_ERROR);
            String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            if (error != null) {
                onError(context, error);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else if (registrationId != null) {
                onRegistered(context, registrationId);
            }
        }
    }

    /** The sender ids (project numbers) the app registers with. */
    protected String[] getSenderIds(Context context) {
        // This stub gives an empty array, while the library gives the ids passed to its
        // constructor and throws when none were.
        return new String[0];
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
