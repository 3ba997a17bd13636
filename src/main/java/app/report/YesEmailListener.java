/*
 * Handles YES by sending the email captured at construction through the ReportManager singleton,
 * logging any exception as a warning instead of throwing.
 */
package app.report;

import android.content.DialogInterface;

/**
 * Handles the user pressing YES on the dialog.
 */
final class YesEmailListener implements DialogInterface.OnClickListener {
    final ReportManager controller;
    final String email;

    YesEmailListener(ReportManager controller, String email) {
        this.controller = controller;
        this.email = email;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        try {
            // The stored email is used; controller is not consulted.
            ReportManager.getInstance().sendEmail(email);
        } catch(Exception e) {
            ReportLog.warning("YES button failed.  Email support@crashreports.example.");
        }
    }
}
