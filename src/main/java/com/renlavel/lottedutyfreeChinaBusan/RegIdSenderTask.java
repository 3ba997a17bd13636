/*
 * Sends a push registration id to the server in the background, then dismisses a progress dialog.
 * doInBackground passes its string arguments to sendRegIdToServer. That method issues a GET to
 * NotificationHelper.BASE_URL with the id and a sendOk value as query parameters and reads the
 * whole response body. A trimmed reply of "1" or "999" counts as success, and only then is the id
 * saved locally. onPostExecute closes the dialog and otherwise hands the result only to the
 * superclass.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RegIdSenderTask extends AsyncTask<String, Void, Boolean> {
    ProgressDialog progressDialog;
    Context context;

    public RegIdSenderTask(Context context, ProgressDialog progressDialog) {
        this.context = context;
        this.progressDialog = progressDialog;
    }

    protected Boolean sendRegIdToServer(String... params) {
        boolean result = false;
        String recv_id = "";
        // params must hold at least two strings, the id first and then sendOk. With fewer, an
        // ArrayIndexOutOfBoundsException is thrown, which is not caught here.
        String regId = params[0];
        String sendOk = params[1];

        try {
            Log.i("sh","===================================REG_ID REQ_URL : "+"/handler/Index-Start"+"/handler/Push?regId="+regId+"&phoneType=ANDROID&sendOk="+sendOk);

            Log.d("dev.log","CheckAppVersionAsyncTask!! doInBackground");
            URL obj = new URL(NotificationHelper.BASE_URL + "/handler/Push?regId="+regId+"&phoneType=ANDROID&sendOk="+sendOk);
            HttpURLConnection connection = (HttpURLConnection) obj.openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            int code;
            StringBuffer sb = new StringBuffer();

            // Reads one char at a time until read returns -1 at the end of the stream.
            while ((code = reader.read()) != -1) {
                sb.append((char) code);
            }

            reader.close();
            connection.disconnect();
            recv_id = sb.toString().trim();

            // Any other reply, including an empty body, leaves result false and the id unsaved.
            if (recv_id.equals("1") || recv_id.equals("999")) {
                result = true;
                LotteDfsApplication.saveRegistrationId(regId);
                Log.v("KNE", "Success Of Sending REG-ID To SERVER ");
            } else {
                Log.v("KNE", "Failure Of Sending REG-ID To SERVER ");
            }

        } catch (MalformedURLException e) {
        } catch (IOException e) {
            // Network failures are only printed, and the method then returns false.
            System.out.println(e.toString());
        }

        return result;
    }


    protected void dismissProgressDialog(Boolean result) {
        Log.d("dev.log","CheckAppVersionAsyncTask!! onPostExecute");

        try {
            // Any exception from dismiss is ignored, so finishing the task never fails here.
            progressDialog.dismiss();
        }
        catch(Exception e) {
            // do nothing
        }

        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return sendRegIdToServer(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        dismissProgressDialog(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
