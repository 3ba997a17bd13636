/*
 * Moves on from the given activity to WebViewActivity and finishes it, reusing the launch intent
 * when it arrived through the app's custom scheme.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.Intent;

class RedirectTask implements Runnable
{

    final LotteDutyfreeActivity activity;
    
    RedirectTask(LotteDutyfreeActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        Intent intent = null;
        
        // external url
        if (activity.getIntent() != null && activity.getIntent().getScheme() != null && activity.getIntent().getScheme().contains("lottedutyfreeBusanChina")) {
            // Reusing the launch intent keeps its data URI and extras; only its target class
            // changes.
            intent = activity.getIntent();
            intent.setClass(activity, WebViewActivity.class);
        } else {
            intent = new Intent(activity, WebViewActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        activity.startActivity(intent);
        activity.finish();
    }
}
