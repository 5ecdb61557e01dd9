package com.miredor.electron;

import android.content.Context;
import android.os.AsyncTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * Activity-side counterpart of FormUploadTask. It uploads the session shown on screen, using the
 * text values received from the service, after replaying temp.txt.
 */
class ResultUploadTask extends AsyncTask<String, String, Boolean> {


    final MainActivity activity;

    ResultUploadTask(MainActivity activityIn) {
        activity = activityIn;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Boolean succeeded = true;
        String ps = "";
        // totalTimeText must parse as a number. Sessions under 3.0 are neither sent nor queued.
        if(Double.parseDouble(activity.totalTimeText) < 3.0)
            succeeded = false;
        else {
            //CONSTRUCT REQUEST STRING
            final MediaType mediaType
                    = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
            ps = "";
            try {
                // Uses the same field keys as FormUploadTask. The values are the strings received
                // from the service, sent as they are, not rounded.
                ps = "entry.812463456="+ URLEncoder.encode(activity.deviceModel,"UTF-8")+"&entry.2087904961="
                        + URLEncoder.encode(activity.sdkVersion,"UTF-8")+"&entry.665743796="
                        + URLEncoder.encode(activity.androidId,"UTF-8")+"&entry.1116371338="
                        + URLEncoder.encode(activity.serialNumber,"UTF-8")+"&entry.1222331487="
                        + URLEncoder.encode(activity.startLevelText,"UTF-8")+"&entry.516070474="
                        + URLEncoder.encode(activity.currentLevelText,"UTF-8")+"&entry.345825598="
                        + URLEncoder.encode(activity.avgCurrent,"UTF-8")+"&entry.707895909="
                        + URLEncoder.encode(activity.totalTimeText,"UTF-8")+"&entry.1591761559="
                        + URLEncoder.encode(""+ activity.spareH,"UTF-8")+"&entry.150065838="
                        + URLEncoder.encode(""+ Calendar.getInstance().getTime(),"UTF-8")+ "&entry.30119036="
                        + URLEncoder.encode(""+ activity.batteryCapacity,"UTF-8")+"&entry.1667302856="
                        + URLEncoder.encode(""+ activity.appVersion,"UTF-8");

            } catch(UnsupportedEncodingException e){

                succeeded = false;
            }

            //build the request for the current entry
            final Request request1 = new Request.Builder()
                    .url("https://docs.google.com/forms/d/FORM_ID/formResponse")
                    .post(RequestBody.create(mediaType, ps))
                    .build();
            final OkHttpClient client = new OkHttpClient();

            // A missing temp.txt throws here and skips straight to the current upload.
            try {
                FileInputStream fIn = activity.openFileInput("temp.txt");
                BufferedReader read = new BufferedReader(new InputStreamReader(fIn));

                // each line of temp.txt is a queued entry: post the first one,
                // rewrite the file with the remaining lines and start over
                String tempString = read.readLine();
                while (tempString != null) {

                    //execute pending entries
                    final Request request2 = new Request.Builder()
                            .url("https://docs.google.com/forms/d/FORM_ID/formResponse")
                            .post(RequestBody.create(mediaType, tempString))
                            .build();
                    final OkHttpClient client2 = new OkHttpClient();
                    // The send comes before the file rewrite, so a throwing send leaves the entry
                    // queued and ends the replay.
                    client2.newCall(request2).execute();

                    tempString = read.readLine();
                    String keepValues = "";
                    while (tempString != null && tempString != "") {
                        keepValues += tempString + "\n";
                        tempString = read.readLine();
                    }

                    // Truncates the file, then appends only the entries not yet sent.
                    FileOutputStream fOutA = activity.openFileOutput("temp.txt", Context.MODE_PRIVATE);
                    fOutA.write("".getBytes());
                    fOutA.close();

                    if (keepValues != "\n" && keepValues != "") {
                        FileOutputStream fOutB = activity.openFileOutput("temp.txt", Context.MODE_APPEND);
                        fOutB.write(keepValues.getBytes());
                        fOutB.close();
                    }
                    fIn = activity.openFileInput("temp.txt");
                    read = new BufferedReader(new InputStreamReader(fIn));
                    tempString = read.readLine();
                }


            } catch (Exception e) {
                // just suppress it
                e.printStackTrace();
            }


                try {
                    // Sent after the queue, so older entries go first. Unlike FormUploadTask, a
                    // failure here leaves flags unchanged.
                    client.newCall(request1).execute();

            } catch (IOException e) {
                    // keep the entry for a later retry
                    try {
                        FileOutputStream fOut = activity.openFileOutput("temp.txt", Context.MODE_APPEND);
                        // Queued as one line, the format the replay loop reads.
                        fOut.write((ps + "\n").getBytes());
                        fOut.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    succeeded = false;

                }
        }
        return succeeded;
    }

    @Override
    protected void onPostExecute(Boolean succeeded) {
        handleResult(succeeded);
    }

    protected void handleResult(Boolean succeeded){

    }
}
