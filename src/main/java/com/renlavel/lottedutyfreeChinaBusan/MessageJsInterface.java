/*
 * Provides the bridge methods the message page calls with row ids it received through appendMsg.
 * back2 steps the WebView back, showDialogMsg2 opens one stored message in MsgboxPopupActivity,
 * and deleteMsg2 hides a message. goHome2 and close2 post messages 2 and 1 to the activity's
 * handler, so the navigation runs on that handler's thread. Each database call opens its own
 * helper and closes it at the end.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.util.Log;

final class MessageJsInterface {
    final MessageListActivity activity;

    MessageJsInterface(MessageListActivity activity) {
        this.activity = activity;
    }

    public void back2() {
        Log.d("devtag", "MessageListActivity  JavaScriptInterface  back()");
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        }
    }

    public void showDialogMsg2(String id) {
        Log.d("devtag", "MessageListActivity  JavaScriptInterface  showDialogMsg()");
        SQLiteDatabase DltDb = new DatabaseHelper(activity.context, 3).getWritableDatabase();
        String query = "SELECT MSG, strftime('%Y.%m.%d', SD) DFSD ,CD FROM br_msg_history where _id = ? ";
        Cursor infoRun = DltDb.rawQuery(query, new String[]{id});
        infoRun.moveToFirst();
        String tmpItem = null;
        String cd = null;
        String[] str_array = null;
        tmpItem = infoRun.getString(0);
        cd = infoRun.getString(2);
        // MSG holds '|'-separated fields. Part 0 is sent as msg, part 1 as durl, part 2 as title
        // and part 3 as iurl.
        str_array = tmpItem.split("\\|");
        Intent in = new Intent(activity.context, MsgboxPopupActivity.class);
        in.putExtra("cd", cd);
        in.putExtra("durl", str_array[1]);
        // With two parts, the body is reused as the title. Three parts add a title and an empty
        // iurl. Four or more set mt to 02 with iurl from part 3, so "Hi|u|T|p.png" gives mt 02,
        // title T and iurl p.png.
        if (str_array.length == 2) {
            in.putExtra("mt", "01");
            in.putExtra("title", str_array[0]);
        } else if (str_array.length == 3) {
            in.putExtra("mt", "01");
            in.putExtra("iurl", "");
            in.putExtra("title", str_array[2]);
        } else {
            in.putExtra("mt", "02");
            in.putExtra("iurl", str_array[3]);
            in.putExtra("title", str_array[2]);
        }
        String Query2 = "SELECT CDNM FROM br_msg where CD = ?";
        Cursor infoRun2 = DltDb.rawQuery(Query2, new String[]{cd});
        infoRun2.moveToFirst();
        // Falls back to an empty category name when no br_msg row matches the code or CDNM is
        // null.
        if (!(infoRun2.getCount() == 0 || infoRun2.getString(0) == null)) {
            in.putExtra("cdnm", infoRun2.getString(0));
        } else {
            in.putExtra("cdnm", "");
        }
        in.putExtra("msg", str_array[0]);
        in.putExtra("sd", infoRun.getString(1));
        in.putExtra("_id", -1);
        // Sends the one-shot PendingIntent at once, which launches the popup. A CanceledException
        // is only printed.
        PendingIntent pIntent = PendingIntent.getActivity(activity.context, 0, in, PendingIntent.FLAG_ONE_SHOT);
        try {
            pIntent.send();
        } catch (PendingIntent.CanceledException e1) {
            e1.printStackTrace();
        }
        infoRun.close();
        infoRun2.close();
        DltDb.close();
    }

    public void goHome2() {
        Log.d("devtag", "MessageListActivity  JavaScriptInterface  goHome()");
        activity.handler.sendMessage(Message.obtain(activity.handler, 2));
    }

    public void deleteMsg2(String id) {
        Log.d("devtag", "MessageListActivity  JavaScriptInterface  deleteMsg()");
        SQLiteDatabase DltDb = new DatabaseHelper(activity.context, 3).getWritableDatabase();
        // Soft delete: the row stays, but DEL_YN = 1 drops it from the list query, which selects
        // only DEL_YN = 0.
        String query = "UPDATE br_msg_history SET DEL_YN = 1 WHERE _id=?";
        DltDb.execSQL(query, new Object[]{id});
        DltDb.close();
    }

    public void close2() {
        Log.d("devtag", "MessageListActivity  JavaScriptInterface  close()");
        activity.handler.sendMessage(Message.obtain(activity.handler, 1));
    }
}
