package com.miredor.electron;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Runs on the service's handler samplesPerSecond times a second. Each run adds one current
 * reading, and once a full second of samples is summed it updates the stats and refreshes the
 * notification.
 */
class SamplingRunnable implements Runnable{


    final ForegroundService service;
    final BatteryManager batteryManager;
    final Intent intent;
    final NotificationCompat.Builder builder;
    final NotificationCompat.BigTextStyle style;
    final NotificationManager notificationManager;

    SamplingRunnable(ForegroundService serviceIn, BatteryManager battMgr, Intent intentIn, NotificationCompat.Builder builderIn, NotificationCompat.BigTextStyle styleIn, NotificationManager notifyMgr){
        service = serviceIn;
        batteryManager = battMgr;
        intent = intentIn;
        builder = builderIn;
        style = styleIn;
        notificationManager = notifyMgr;
    }

    @Override
    public void run() {

        //add instant current to base
        service.lastCurrent = service.lastCurrent + service.direction*batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) / 1000;
        // started counts samples since the service began. It is also the divisor for the running
        // average below.
        service.started = service.started + 1;

        //start timer and updates notification
        if(service.started%service.samplesPerSecond==0){

            // A flush of queued uploads is only scheduled while flags is 0. PendingFlushTask sets
            // it to 1 once temp.txt is empty, and FormUploadTask sets it back to 0 when an upload
            // fails.
            if (service.started%60*service.samplesPerSecond==0 && service.flags == 0) {
                PendingFlushTask checkClient = new PendingFlushTask(service);
                checkClient.execute("a", "c");
            }

            // resetTime keeps the previous tick's timestamp, so totalTime grows by the real
            // elapsed seconds and not a nominal one.
            service.resetTime = service.screenOnTime;
            service.screenOnTime = Calendar.getInstance().getTimeInMillis();

            service.instantCurrentText = "";
            service.currentLevel = service.getBatteryLevel();
            service.levelChange = service.currentLevel - service.initialLevel;
            service.capacityFromBattery = service.batteryCapacity*service.levelChange/100.0;
            service.timeNow = Calendar.getInstance().getTimeInMillis();

            service.instantCurrentText += (service.lastCurrent/ service.samplesPerSecond);

            // Status 2 is charging and 3 is discharging. While discharging the comparisons are
            // flipped, so maxCurrent holds the most negative per-second mean and minCurrent the
            // least negative.
            if(service.lastStatus==BatteryManager.BATTERY_STATUS_CHARGING){
                if(service.minCurrent<0 && service.lastCurrent / service.samplesPerSecond > 0)
                    service.averageCurrent = 1.0*service.lastCurrent / service.samplesPerSecond;
                if (service.lastCurrent / service.samplesPerSecond > service.maxCurrent || service.maxCurrent < 0) {
                    service.maxCurrent = service.lastCurrent / service.samplesPerSecond;
                }
                if(service.lastCurrent / service.samplesPerSecond <service.minCurrent)
                    service.minCurrent = service.lastCurrent / service.samplesPerSecond;
            }else if(service.lastStatus==BatteryManager.BATTERY_STATUS_DISCHARGING) {
                if(service.minCurrent>0 && service.lastCurrent / service.samplesPerSecond < 0)
                    service.averageCurrent = 1.0*service.lastCurrent / service.samplesPerSecond;
                if(service.lastCurrent / service.samplesPerSecond <service.maxCurrent || service.maxCurrent > 0){
                    service.maxCurrent = service.lastCurrent / service.samplesPerSecond;
                }
                if(service.lastCurrent / service.samplesPerSecond > service.minCurrent || service.minCurrent > 0){
                    service.minCurrent = service.lastCurrent / service.samplesPerSecond;
                }
            }
            else {
                if(service.lastCurrent / service.samplesPerSecond > service.maxCurrent)
                    service.maxCurrent = service.lastCurrent / service.samplesPerSecond;
                if(service.lastCurrent / service.samplesPerSecond <service.minCurrent)
                    service.minCurrent = service.lastCurrent / service.samplesPerSecond;
            }

            // baseTime sums the per-second means, and averageCurrent divides that sum by the
            // elapsed seconds. E.g. at 4 samples/s after 10 s, started is 40 and baseTime*4/40
            // equals baseTime/10.
            service.baseTime = service.baseTime + service.lastCurrent / service.samplesPerSecond;
            service.totalTime = service.totalTime + (service.screenOnTime - service.resetTime)/1000.0;
            service.averageCurrent = (double) (service.baseTime* service.samplesPerSecond/ service.started);
            // Clears the accumulator so the next second starts from zero.
            service.lastCurrent = 0L;

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String dateStr = df.format(new Date());
            service.note += dateStr.substring(20,23);
            service.note = "("+ service.timeNow%1000+")";

            // Uses a random request code from 0 to 99. FLAG_UPDATE_CURRENT refreshes the extras of
            // a matching pending intent.
            PendingIntent contentIntent = PendingIntent.getActivity(service.getApplicationContext(), (int)(Math.random()*100), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);

            builder.setStyle(style);
            builder.setContentTitle("Live current: "+ service.instantCurrentText +" mA");
            builder.setContentText("Click here for more info");
            builder.setContentInfo(Math.round(service.initialLevel)+"%");
            notificationManager.notify(1, builder.build());
            service.broadcastStatus("okay");
        }
        //re-run after 1000/samplesPerSecond milliseconds
        service.handler.postDelayed(this, 1000 / service.samplesPerSecond);
    }
}
