/*
 * Dismisses the notice and finishes the splash activity; nothing else runs after OK.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.DialogInterface;

/**
 * OK on the notice after a required (MA) update was declined: the app cannot go on, so the splash
 * closes.
 */
class UpdateClickListener implements DialogInterface.OnClickListener {
    final LotteDutyfreeActivity activity;

    UpdateClickListener(LotteDutyfreeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the activity finishes, so it is not left attached to a
        // closing window.
        dialog.dismiss();
        activity.finish();
    }
}
