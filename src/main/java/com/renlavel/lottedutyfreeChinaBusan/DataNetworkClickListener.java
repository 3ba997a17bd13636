/*
 * Closes the dialog, opens the system data roaming settings screen, and finishes the splash
 * activity.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * "Mobile data" on the no-network dialog: opens the mobile network settings and closes the splash.
 */
class DataNetworkClickListener implements DialogInterface.OnClickListener {
    final LotteDutyfreeActivity activity;

    DataNetworkClickListener(LotteDutyfreeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // ACTION_DATA_ROAMING_SETTINGS is the platform's mobile data settings screen, and it is
        // started before finish.
        activity.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
        activity.finish();
    }
}
