/*
 * Handles NO by asking the ReportManager singleton to decline reports, logging any exception as a
 * warning rather than letting it escape the dialog.
 */
package app.report;

import android.content.DialogInterface;

/**
 * Handles the user pressing NO on the dialog.
 */
final class NoClickListener implements DialogInterface.OnClickListener {
    final ReportManager controller;

    NoClickListener(ReportManager controller) {
        this.controller = controller;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        try {
            // Uses the singleton rather than the stored controller field.
            ReportManager.getInstance().declineReports();
        } catch(Exception e) {
            ReportLog.warning("NO button failed.  Email support@crashreports.example.");
        }
    }
}
