/*
 * Drives the message-list web page. JavaScript alert and confirm calls become native dialogs whose
 * buttons settle the page's JsResult through the listener classes. Once a load reaches full
 * progress, it reads the stored message history from SQLite and pushes each row into the page
 * through javascript: URLs. The activity supplies both the context for the database and the
 * WebView that receives these calls.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class MessageChromeClient extends WebChromeClient {
    final MessageListActivity activity;

    MessageChromeClient(MessageListActivity activity) {
        this.activity = activity;
    }

    /**
     * Returning true tells the WebView that the alert is handled here, so the page stays blocked
     * until AlertOkListener confirms the result. Because the dialog cannot be cancelled, OK is the
     * only way to dismiss it.
     */
    public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
        Log.d("devtag", "MessageListActivity  onCreate  setWebChromeClient  onJsAlert");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(R.string.dutyfree);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(android.R.string.ok, new AlertOkListener(this, result));
        alertDialog.setCancelable(false);
        alertDialog.create().show();
        return true;
    }

    /**
     * Follows the same pattern with two buttons: OK confirms and Cancel cancels.
     * setCancelable(false) stops the back key or an outside tap from closing the dialog with the
     * result unsettled.
     */
    public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result) {
        Log.d("devtag", "MessageListActivity  onCreate  setWebChromeClient  onJsConfirm");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(R.string.dutyfree);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(android.R.string.ok, new ConfirmOkListener(this, result));
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton(android.R.string.cancel, new ConfirmCancelListener(this, result));
        alertDialog.setCancelable(false);
        alertDialog.create().show();
        return true;
    }

    public void onProgressChanged(WebView view, int progress) {
        Log.d("devtag", "MessageListActivity  onCreate  setWebChromeClient  onProgressChanged");
        // Only full progress rebuilds the list; partial progress events only log.
        if (progress == 100) {
            SQLiteDatabase db = new DatabaseHelper(activity.context, 3).getWritableDatabase();
            // Columns are read by index below: 0 is the message text, 1 the send time as
            // year.month.day hour:minute, 2 the _id and 3 the CD. Rows with DEL_YN set are left
            // out, and the highest ids come first.
            String DATA_QUERY = "SELECT MSG, strftime('%Y.%m.%d %H:%M', SD) DFSD , _id , CD ,DEL_YN FROM br_msg_history WHERE DEL_YN = 0  ORDER BY _id DESC";
            Cursor cursor = db.rawQuery(DATA_QUERY, null);
            String[] str_array = null;
            String str = "";
            String cd;
            int id, i;
            String dDate = "";
            cursor.moveToFirst();
            // An empty result calls the page's emptyMsgBox. Otherwise clearMsgBox runs once before
            // any rows are appended.
            if (cursor.getCount() == 0) {
                activity.webView.loadUrl("javascript:emptyMsgBox()");
            } else {
                activity.webView.loadUrl("javascript:clearMsgBox()");
                for (i = 0; i < cursor.getCount(); i++) {
                    id = cursor.getInt(2);
                    cd = cursor.getString(3);
                    dDate = cursor.getString(1);
                    // CD "00" selects the online-shop prefix; any other code gets the offline-shop
                    // prefix.
                    if (cd.equals("00")) {
                        str = "[온라인 샵] " + cursor.getString(0);
                    } else {
                        str = "[오프라인 샵] " + cursor.getString(0);
                    }
                    // Only the text before the first '|' is shown. For MSG "Sale|x|T" with CD
                    // "00", the page gets "[온라인 샵] Sale".
                    str_array = str.split("\\|");
                    // escaped so the text stays inside the JavaScript string literal
                    String message = str_array[0].replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                    // Each row becomes a single appendMsg(id, cd, date, message) call. The page
                    // later hands the id back to the bridge methods.
                    activity.webView.loadUrl("javascript:appendMsg('" + id + "','" + cd + "','" + dDate + "','" + message + "')");
                    cursor.moveToNext();
                }
            }
            // The cursor and database are closed after the loop, because a new helper is opened on
            // every full load.
            cursor.close();
            db.close();
        }
    }
}
