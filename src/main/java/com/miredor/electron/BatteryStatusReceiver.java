/*
 * Tracks battery status changes for the ForegroundService it is built with, and writes its results
 * straight into that service's fields. When a broadcast reports a status that differs from the
 * last one, it keeps the old session's figures, then either restarts sampling or, on the very
 * first broadcast, loads the direction factor from rev.txt. It then resets the levels, times and
 * current extremes for a new session. It shares the handler, the sampling flag and the sampling
 * task with ScreenStateReceiver, so both classes check the flag before posting or removing the
 * task.
 */
package com.miredor.electron;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

class BatteryStatusReceiver extends BroadcastReceiver {

    ForegroundService service;

    BatteryStatusReceiver(ForegroundService p){
        service = p;
    }

    @Override
    public void onReceive(Context arg0, Intent arg1) {

        // EXTRA_STATUS falls back to 0 when the intent lacks it, and 0 still differs from the
        // initial -1, so it counts as a change.
        service.batteryStatus = arg1.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        if (service.batteryStatus != service.lastStatus) {
            service.previousStatus = service.lastStatus;
            service.previousTotalTime = service.totalTime;
            service.startLevel = service.initialLevel;
            // lastStatus is -1 only before any broadcast has been handled, so the upload and the
            // sampling restart happen only on later transitions.
            if (service.lastStatus != -1){
                    new FormUploadTask(service).execute("a","c");
                    // The task is removed first so it is never queued twice; the check below is
                    // then always true, and the task is reposted after 5000 ms.
                    if (service.sampling) {
                        service.sampling = false;
                        service.handler.removeCallbacks(service.samplingTask);
                    }
                    if (!service.sampling) {

                        service.screenOnTime = Calendar.getInstance().getTimeInMillis();
                        service.handler.postDelayed(service.samplingTask, 5000);
                        service.sampling = true;
                    }
                }
            else {
                // On the first broadcast, direction comes from the first line of rev.txt; if that
                // line is missing or not a number, the exception is caught and direction keeps its
                // old value.
                if (arg0.getFileStreamPath("rev.txt").exists()) {  // read from rev file
                    try {
                        FileInputStream stream = service.openFileInput("rev.txt");
                        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                        String line = reader.readLine();
                        reader.close();
                        service.direction = Integer.parseInt(line);
                    } catch (Exception e) {
                    }
                } else {
                    if (service.direction == 0) {
                    }
                }
            }
            // startLevel took the old baseline above, and initialLevel now takes currentLevel as
            // the new one.
            service.initialLevel = service.currentLevel;
            service.started = 1L;
            service.startTime = Calendar.getInstance().getTimeInMillis();
            service.batteryCapacity = service.readBatteryCapacity();
            service.baseTime = 0L;
            // The old status's partial second is dropped with the rest of its session.
            service.lastCurrent = 0L;
            service.previousMax = service.maxCurrent;
            // Reset Code
            if (service.batteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                // The starting extremes depend on the status: discharging sets max 4000 and min
                // -4000, and charging swaps them; any other status keeps the previous values.
                service.maxCurrent = 4000L;
                service.minCurrent = -4000L;
            } else if (service.batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                service.maxCurrent = -4000L;
                service.minCurrent = 4000L;
            }
            service.resetTime = service.screenOnTime = Calendar.getInstance().getTimeInMillis();
            service.totalTime = 0.0;
        }
        // This runs on every broadcast, changed or not, so the next comparison is made against
        // this status.
        service.lastStatus = service.batteryStatus;
    }
}
