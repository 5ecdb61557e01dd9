/*
 * Starts and stops the service's shared sampling task when the screen changes. Unless the battery
 * is charging, screen on posts the task and screen off removes it. While charging, any screen
 * event only starts the task if it is stopped. The sampling flag keeps the task from being queued
 * twice.
 */
package com.miredor.electron;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import java.util.Calendar;

class ScreenStateReceiver extends BroadcastReceiver {

    ForegroundService service;

    ScreenStateReceiver(ForegroundService p){
        service = p;
    }

    @Override
    public void onReceive(Context arg0, Intent arg1) {
        if (service.batteryStatus != BatteryManager.BATTERY_STATUS_CHARGING) {
            if (arg1.getAction().equals(Intent.ACTION_SCREEN_ON) && !service.sampling) {
                service.screenOnTime = Calendar.getInstance().getTimeInMillis();
                // 1000 / 100 gives a 10 ms delay; because this is integer division, any rate above
                // 1000 gives 0.
                service.handler.postDelayed(service.samplingTask, 1000 / service.samplesPerSecond);
                service.sampling = true;
            } else if (arg1.getAction().equals(Intent.ACTION_SCREEN_OFF) && service.sampling) {
                service.handler.removeCallbacks(service.samplingTask);
                service.sampling = false;
            }
        }
        else {
            if (!service.sampling) {
                service.screenOnTime = Calendar.getInstance().getTimeInMillis();
                service.handler.postDelayed(service.samplingTask, 1000 / service.samplesPerSecond);
                service.sampling = true;
            }
        }
    }
}
