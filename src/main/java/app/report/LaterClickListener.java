/*
 * Handles MAYBE LATER by only fetching the ReportManager singleton and logging any exception as a
 * warning, so the click never throws.
 */
package app.report;

import android.content.DialogInterface;

/**
 * Handles the user pressing MAYBE LATER on the dialog.
 */
final class LaterClickListener implements DialogInterface.OnClickListener {
    final ReportManager controller;

    LaterClickListener(ReportManager controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
    	try {
    		ReportManager.getInstance();
    	} catch(Exception e) {
    		ReportLog.warning("MAYBE LATER button failed.  Email support@crashreports.example.");
    	}
    }
}
