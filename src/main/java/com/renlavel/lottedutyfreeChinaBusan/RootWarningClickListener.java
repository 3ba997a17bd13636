/*
 * Dismisses the dialog and then finishes the activity that showed it; this path never keeps the
 * app open.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.DialogInterface;

/**
 * OK on the rooted-device warning closes the app.
 */
class RootWarningClickListener implements DialogInterface.OnClickListener {
    final LotteDutyfreeActivity activity;

    RootWarningClickListener(LotteDutyfreeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
