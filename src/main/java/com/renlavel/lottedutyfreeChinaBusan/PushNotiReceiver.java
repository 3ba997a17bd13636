/*
 * Forwards each received broadcast, with its extras, to the app's dutyfree activity, unless the
 * c2dmSetTing preference is "N".
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.drataro.sdk.common.util.CLog;

public class PushNotiReceiver extends BroadcastReceiver 
{
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	CLog.i("onReceive");
        	
        	SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
    		String c2dmSetTing = prefs.getString("c2dmSetTing", "");
    		
		// Only an explicit "N" stops it; a missing key reads as "" and passes.
		if(c2dmSetTing.equals("N")) {
		    return;
		}
		
		Intent i = new Intent(context, LotteDutyfreeActivity.class);
		// NEW_TASK is required when starting an activity from a receiver's context; CLEAR_TOP with
		// SINGLE_TOP reuses a running instance instead of creating another.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtras(intent.getExtras());
            
            context.startActivity(i);
        }
}
