/*
 * Sends the push registration id to the server on a background thread. doInBackground hands both
 * string params to sendRegistrationId, which stores the id locally, puts it and sendOk as query
 * parameters on BASE_URL/handler/Push, and reads the whole reply. onPostExecute then dismisses the
 * progress dialog. If the "isFirst" preference is still true and LotteDfsApplication.isInitialized
 * is set, it clears that flag and starts WebViewActivity. The result is always true, so the post
 * step does not depend on whether the server accepted the id.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.renlavel.lottedutyfreeChinaBusan.util.AppLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the push registration id to the server. The parameters are the register id, then sendOk.
 */
public class PushRegistrationTask extends AsyncTask<String, Void, Boolean> {
    Context context;
    ProgressDialog progressDialog;

    public PushRegistrationTask(Context context, ProgressDialog progressDialog) {
        this.context = context;
        this.progressDialog = progressDialog;
    }

    protected Boolean sendRegistrationId(String... params) {
        // params needs at least two entries; with fewer, these reads throw
        // ArrayIndexOutOfBoundsException outside the try block, on the background thread.
        String register_id = params[0];
        String sendOk = params[1];
        // The id is stored before the request, so it is kept even when the request fails; the
        // success branch stores the same id again.
        LotteDfsApplication.saveRegistrationId(register_id);
        try {
            AppLogger.debug("test", register_id + ":" + sendOk);
            // Values are joined without URL encoding, e.g. register id abc and sendOk Y give
            // BASE_URL + "/handler/Push?regId=abc&phoneType=ANDROID&sendOk=Y".
            String url = NotificationHelper.BASE_URL + "/handler/Push?regId=" + register_id + "&phoneType=ANDROID" + "&sendOk=" + sendOk;
            Log.v("KNE", "REG_ID REQ_URL : " + url);
            URL s_url = new URL(url);
            HttpURLConnection con = (HttpURLConnection) s_url.openConnection();
            // Connect and read each time out after 10 s, and a timeout lands in the catch below.
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            InputStream is = con.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            StringBuffer buf = new StringBuffer();
            // Reads one char at a time until -1, so the whole body ends up in buf.
            while (true) {
                int ch = in.read();
                if (ch == -1) {
                    break;
                } else {
                    buf.append((char) ch);
                }
            }
            in.close();
            con.disconnect();
            String ret = buf.toString().trim();
            // After trim, only "1" or "999" counts as success, e.g. " 1\n" passes while "0" or an
            // empty body logs failure; neither branch changes anything else.
            if (ret.equals("1") || ret.equals("999")) {
                LotteDfsApplication.saveRegistrationId(register_id);
                Log.v("KNE", "Success Of Sending REG-ID To SERVER ");
            } else {
                Log.v("KNE", "Failure Of Sending REG-ID To SERVER ");
            }
        } catch (Exception e) {
            // Any failure here is printed and swallowed, including a timeout or an HTTP error
            // status that makes getInputStream throw.
            System.out.println(e.toString());
        }
        return true;
    }

    /**
     * status is not read; the dialog and first-run handling happen the same way for every result.
     */
    protected void handleResult(Boolean status) {
        try {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            AppLogger.error(e);
        }
        SharedPreferences settings = this.context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // isFirst defaults to true, so the first run with the application initialized commits
        // false and then starts WebViewActivity. If isInitialized is false, nothing is written and
        // a later run can still start it.
        if (settings.getBoolean("isFirst", true) && LotteDfsApplication.isInitialized) {
            editor.putBoolean("isFirst", false);
            editor.commit();
            try {
                Intent intent = new Intent(this.context, WebViewActivity.class);
                PendingIntent pi = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                pi.send();
            } catch (PendingIntent.CanceledException e2) {
                e2.printStackTrace();
            }
        }
        super.onPostExecute(status);
    }

    @Override // android.os.AsyncTask
    protected Boolean doInBackground(String... params) {
        return sendRegistrationId(params);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Boolean status) {
        handleResult(status);
    }

    @Override // android.os.AsyncTask
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
