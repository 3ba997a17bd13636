/*
 * Copies SettingActivity's three checkboxes into its shared editor, each as "Y" or "N", when any
 * dialog button is pressed. Push goes to "c2dmSetTing" and LotteDfsApplication.sendOk, login goes
 * to "login_check", and store goes to "GPSSetTing".
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.DialogInterface;

class SettingClickListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;

    SettingClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        if (this.activity.pushCheckBox.isChecked()) {
            // The static sendOk changes at once. The preferences are written only by the commit
            // at the end.
            LotteDfsApplication.sendOk = "Y";
            this.activity.editor.putString("c2dmSetTing", "Y");
        } else {
            LotteDfsApplication.sendOk = "N";
            this.activity.editor.putString("c2dmSetTing", "N");
        }
        if (this.activity.loginCheckBox.isChecked()) {
            this.activity.editor.putString("login_check", "Y");
        } else {
            this.activity.editor.putString("login_check", "N");
        }
        // RestartAlarmScheduler reads this key, so the new value takes effect only when
        // registerRestartAlarm runs again.
        if (this.activity.storeCheckBox.isChecked()) {
            this.activity.editor.putString("GPSSetTing", "Y");
        } else {
            this.activity.editor.putString("GPSSetTing", "N");
        }
        // One synchronous commit on the calling thread writes all three keys together.
        this.activity.editor.commit();
    }
}
