/*
 * Finishes InputBarCodeActivity in one of three ways, each setting a result Intent and then
 * calling onBackPressed. The boolean extra bar_close is false only on cancel. A scan reports
 * RESULT_OK and adds bar_value, while close reports RESULT_CANCELED with bar_close true.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.Activity;
import android.content.Intent;

import com.renlavel.lottedutyfreeChinaBusan.util.AppLogger;

final class BarCodeResultHandler {
    final InputBarCodeActivity activity;

    BarCodeResultHandler(InputBarCodeActivity activity) {
        this.activity = activity;
    }

    public void onCancel() {
    	Intent data = new Intent();
    	data.putExtra("bar_close", false);
    	// The result has to be set before onBackPressed, which by default finishes the activity
    	// and delivers whatever result is set at that moment.
    	activity.setResult(Activity.RESULT_CANCELED, data);
    	AppLogger.d("test", "aaa");
        activity.onBackPressed();
    }

    public void onBarCodeScanned(String barValue) {
    	Intent data = new Intent();
    	data.putExtra("bar_close", true);
    	data.putExtra("bar_value", barValue);
    	activity.setResult(Activity.RESULT_OK, data);
    	AppLogger.d("test", "ccc");
        activity.onBackPressed();
    }
    
    public void onClose() {
    	Intent data = new Intent();
    	data.putExtra("bar_close", true);
    	activity.setResult(Activity.RESULT_CANCELED, data);
    	AppLogger.d("test", "bbb");
    	activity.onBackPressed();
    }
}
