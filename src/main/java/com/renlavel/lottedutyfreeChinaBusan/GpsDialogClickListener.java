/*
 * Records the user's answer to a GPS dialog through the activity's editor and then resumes the
 * activity's startup through continueWithGps.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.DialogInterface;

class GpsDialogClickListener implements DialogInterface.OnClickListener
{
    final LotteDutyfreeActivity activity;
    final boolean reload;
    
    GpsDialogClickListener(LotteDutyfreeActivity activity, boolean reload) {
        this.activity = activity;
        this.reload = reload;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Positive stores "Y" and negative stores "N" under GPSSetTing, committed before
        // continuing; any other button, such as neutral, does nothing here.
        if(which == DialogInterface.BUTTON_POSITIVE){
            activity.editor.putString("GPSSetTing", "Y");
            activity.editor.commit();
            
            dialog.dismiss();
            activity.continueWithGps(reload);
        }else if(which == DialogInterface.BUTTON_NEGATIVE){
            activity.editor.putString("GPSSetTing", "N");
            activity.editor.commit();
            
            dialog.dismiss();
            activity.continueWithGps(reload);
        }
    }
}
