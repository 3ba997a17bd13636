/*
 * Handles the two buttons of a store dialog: positive opens NotificationHelper.MARKET_URL through
 * ACTION_VIEW, and negative carries on without going to the store.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketDialogClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final String type;
    final LotteDutyfreeActivity activity;
    
    MarketDialogClickListener(LotteDutyfreeActivity activity, Context context, String type) {
        this.activity = activity;
        this.context = context;
        this.type = type;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE){
            Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(NotificationHelper.MARKET_URL));
            context.startActivity(goMarket);
        }else if(which == DialogInterface.BUTTON_NEGATIVE){
            // For type "MA" the negative button shows the update dialog again via
            // showUpdateDialog; any other type goes on to continueWithGps without a reload.
            if( type.equals("MA") )
                activity.showUpdateDialog(context);
            else
                activity.continueWithGps(false);
        }
    }
}
