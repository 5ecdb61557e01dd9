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
 * Uploads the finished session to a Google Form in the background. It first replays entries queued
 * in temp.txt by earlier failed uploads. Returns false when previousTotalTime is under 3.0, when
 * encoding fails, or when the send throws IOException.
 */
class FormUploadTask extends AsyncTask<String, String, Boolean> {


    final ForegroundService service;

    FormUploadTask(ForegroundService serviceIn) {
        service = serviceIn;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Boolean succeeded = true;
        String ps = "";
        // Sessions this short are neither sent nor queued.
        if(service.previousTotalTime < 3.0)
            succeeded = false;
        else {

            //CONSTRUCT REQUEST STRING
            final MediaType mediaType
                    = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
            ps = "";
            try {
                // The entry.N keys are form field identifiers and must match the ones
                // ResultUploadTask sends.
                ps = "entry.812463456=" + URLEncoder.encode(service.deviceModel, "UTF-8")
                        + "&entry.2087904961=" + URLEncoder.encode(service.sdkVersion, "UTF-8")
                        + "&entry.665743796=" + URLEncoder.encode(service.androidId, "UTF-8")
                        + "&entry.1116371338=" + URLEncoder.encode(service.serialNumber, "UTF-8")
                        + "&entry.1222331487=" + URLEncoder.encode("" + Math.round(service.startLevel), "UTF-8")
                        + "&entry.516070474=" + URLEncoder.encode("" + Math.round(service.currentLevel), "UTF-8")
                        + "&entry.345825598=" + URLEncoder.encode("" + Math.round(service.averageCurrent), "UTF-8")
                        + "&entry.707895909=" + URLEncoder.encode("" + service.previousTotalTime, "UTF-8")
                        + "&entry.1591761559=" + URLEncoder.encode("" + service.previousStatus, "UTF-8")
                        + "&entry.150065838=" + URLEncoder.encode("" + Calendar.getInstance().getTime(), "UTF-8")
                        + "&entry.30119036=" + URLEncoder.encode("" + service.batteryCapacity, "UTF-8")
                        + "&entry.1667302856=" + URLEncoder.encode("" + service.appVersion, "UTF-8");
                // startLevel is rebased only after the body is built, so this upload still carries
                // the old starting level.
                service.startLevel = service.initialLevel;

            } catch (UnsupportedEncodingException e) {

                succeeded = false;
            }

            //build the request for the current entry
            final Request request1 = new Request.Builder()
                    .url("https://docs.google.com/forms/d/FORM_ID/formResponse")
                    .post(RequestBody.create(mediaType, ps))
                    .build();
            final OkHttpClient client = new OkHttpClient();

            try {
                // If temp.txt does not exist, openFileInput throws and the catch below skips
                // straight to the current upload.
                FileInputStream fIn = service.openFileInput("temp.txt");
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
                    // The send comes before the file rewrite, so a throwing send leaves this entry
                    // first in temp.txt and ends the replay.
                    client2.newCall(request2).execute();

                    tempString = read.readLine();
                    String keepValues = "";
                    while (tempString != null && tempString != "") {
                        keepValues += tempString + "\n";
                        tempString = read.readLine();
                    }

                    // MODE_PRIVATE truncates the file and the remainder is then appended, so after
                    // each pass temp.txt holds only entries not yet sent.
                    FileOutputStream fOutA = service.openFileOutput("temp.txt", Context.MODE_PRIVATE);
                    fOutA.write("".getBytes());
                    fOutA.close();

                    if (keepValues != "\n" && keepValues != "") {
                        FileOutputStream fOutB = service.openFileOutput("temp.txt", Context.MODE_APPEND);
                        fOutB.write(keepValues.getBytes());
                        fOutB.close();
                    }
                    fIn = service.openFileInput("temp.txt");
                    read = new BufferedReader(new InputStreamReader(fIn));
                    tempString = read.readLine();
                }


            } catch (Exception e) {
                // just suppress it
                e.printStackTrace();
            }


                // The current entry is sent after the queue, so older entries go out first.
                try {
                    client.newCall(request1).execute();

            } catch (IOException e) {
                    // Resetting flags lets SamplingRunnable schedule another PendingFlushTask.
                    service.flags = 0;
                    // keep the entry for a later retry
                    try {
                        FileOutputStream fOut = service.openFileOutput("temp.txt", Context.MODE_APPEND);
                        // One entry per line, the format the replay loop reads.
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
