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
import java.io.InputStreamReader;

/**
 * Replays queued form entries from temp.txt without adding a new one. SamplingRunnable starts it
 * while flags is 0.
 */
class PendingFlushTask extends AsyncTask<String, String, Boolean> {


    final ForegroundService service;

    PendingFlushTask(ForegroundService serviceIn) {
        service = serviceIn;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Boolean succeeded = true;
        final MediaType mediaType
                = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

        try {
            FileInputStream fIn = service.openFileInput("temp.txt");
            BufferedReader read = new BufferedReader(new InputStreamReader(fIn));

            // each line of temp.txt is a queued entry: post the first one,
            // rewrite the file with the remaining lines and start over
            String tempString = read.readLine();
            while (tempString != null) {

                //execute pending entries
                final OkHttpClient client2 = new OkHttpClient();
                // Sending before rewriting the file means a throwing send exits with the entry
                // still queued.
                client2.newCall(new Request.Builder()
                        .url("https://docs.google.com/forms/d/FORM_ID/formResponse")
                        .post(RequestBody.create(mediaType, tempString))
                        .build()).execute();

                tempString = read.readLine();
                String keepValues = "";
                while (tempString != null && tempString != "") {
                    keepValues += tempString + "\n";
                    tempString = read.readLine();
                }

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
            // The loop ends only when temp.txt reads empty, so flags becomes 1 and flushes stop
            // until an upload fails again. A missing temp.txt throws first and leaves flags
            // unchanged.
            if (tempString == null)
                service.flags = 1;

        } catch (Exception e) {
            // just suppress it
        }
        // Always true. Flush progress shows only through flags.
        return succeeded;
    }

    @Override
    protected void onPostExecute(Boolean succeeded) {
        handleResult(succeeded);
    }

    protected void handleResult(Boolean succeeded){

    }
}
