/*
 * Handles the Wi-Fi button of a dialog by opening the system Wi-Fi settings and then closing the
 * activity that showed the dialog.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * "Wi-Fi" on the no-network dialog: opens the Wi-Fi settings and closes the splash.
 */
class WifiClickListener implements DialogInterface.OnClickListener {
    final LotteDutyfreeActivity activity;

    WifiClickListener(LotteDutyfreeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        // Finishing right after the settings screen starts means the user does not return to this
        // activity.
        activity.finish();
    }
}
