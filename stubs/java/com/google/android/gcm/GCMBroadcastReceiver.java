// Stand-in for the GCM client library's broadcast receiver (outside library, not in this project):
// declared in the app's manifest for the c2dm RECEIVE and REGISTRATION broadcasts, it starts the
// app's service named <package>.GCMIntentService with the received intent.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context, context.getPackageName() + ".GCMIntentService");
        // This starts the service without the wake lock the library's receiver takes first.
        context.startService(service);
    }
}
