/*
 * Handles a press on any button of the C2DMDialog, since the which argument is never read. When
 * failCode is non-null, the app's task goes to the back and its own process is killed. Otherwise,
 * when parts holds exactly two entries, parts[1] is opened as a URI through a one-shot ACTION_VIEW
 * PendingIntent, the push notification is cleared, the push is saved and the dialog finishes. Any
 * other length of parts just finishes the dialog.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

class C2DMDialogClickListener implements DialogInterface.OnClickListener {
    final C2DMDialog dialog;

    C2DMDialogClickListener(C2DMDialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // A non-null failCode wins over parts, and parts is not read in this branch; nothing runs
        // after killProcess on the process's own pid.
        if (this.dialog.failCode != null) {
            this.dialog.moveTaskToBack(true);
            Process.killProcess(Process.myPid());
        } else if (this.dialog.parts.length == 2) {
            // Only parts[1] is used as the link here; parts[0] is ignored on this path.
            Uri msgUri = Uri.parse(this.dialog.parts[1]);
            Intent intent = new Intent(Intent.ACTION_VIEW, msgUri);
            // FLAG_ONE_SHOT: this PendingIntent can be sent only once.
            PendingIntent pi = PendingIntent.getActivity(this.dialog, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            try {
                // A canceled PendingIntent only prints its trace, and the notification clearing,
                // save and finish below still run.
                pi.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
            try {
                NotificationManager nm = (NotificationManager) this.dialog.getSystemService(Context.NOTIFICATION_SERVICE);
                // Only NOTIFICATION_ID, the id every push notification uses, is cleared. A failure
                // here is logged so that saving and finishing still happen.
                nm.cancel(NotificationHelper.NOTIFICATION_ID);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Only this two-part path saves the push; the other paths finish without saving.
            this.dialog.saveRemotePush();
            this.dialog.finish();
        } else {
            this.dialog.finish();
        }
    }
}
