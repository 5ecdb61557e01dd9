/*
 * Runs a foreground service that measures battery current and holds the session state that its
 * receivers and its sampling task read and write directly. onCreate takes the starting battery
 * level and registers the battery-change receiver and the screen on/off receiver. onStartCommand
 * handles the start action once per instance: it posts the ongoing notification with id 1, resets
 * the session fields and, if the first raw current reading is in range, builds the sampling task
 * and posts it on the shared handler. broadcastStatus packs the current figures into a local
 * "work" intent. The stop action removes the notification and ends the service, and onDestroy
 * unregisters both receivers.
 */
package com.miredor.electron;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Calendar;

/**
 * Main foreground service which is a background service with a notification.
 */
public class ForegroundService extends Service {

    LocalBroadcastManager localBroadcastManager;
    /**
     * This is the multiplier applied to raw CURRENT_NOW readings. It stays 0 until
     * BatteryStatusReceiver loads it from rev.txt, so any reading scaled before then comes out as
     * 0.
     */
    int direction = 0;
    int previousStatus;
    int counter = 0;
    Long lastCurrent;
    Long baseTime;
    Long timeNow;
    Long startTime;
    Long screenOnTime;
    Long resetTime;
    Long started;
    String instantCurrentText, note, deviceModel, appVersion, androidId, sdkVersion, serialNumber;
    Long maxCurrent;
    Long minCurrent;
    Long previousMax;
    Handler handler = new Handler();
    Double previousTotalTime;
    int serviceStarted = 0;
    Runnable samplingTask;

    Double averageCurrent, capacityFromBattery, batteryCapacity, initialLevel, startLevel, currentLevel;
    Double totalTime;
    Double levelChange, spare;
    /**
     * A status of -1 marks that no battery broadcast has been handled yet. samplesPerSecond of 100
     * gives ScreenStateReceiver a 10 ms posting delay.
     */
    int samplesPerSecond = 100, flags = 0, batteryStatus = -1, lastStatus = -1;
    /**
     * True while samplingTask is posted on handler; both receivers test it before posting or
     * removing the task.
     */
    boolean sampling = false;

    /**
     * Both receivers keep this service and change its fields directly.
     */
    BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
    private BroadcastReceiver batteryReceiver = new BatteryStatusReceiver(this);

    /**
     * Gives the listed boxed counters a zero start; the other boxed fields, such as startTime and
     * baseTime, stay null until onStartCommand or BatteryStatusReceiver sets them.
     */
    public ForegroundService(){
        started = 0L;
        maxCurrent = 0L;
        minCurrent = 0L;
        previousMax = 0L;
        instantCurrentText = "";
        note = "";
        averageCurrent = 0.0;
        initialLevel = 0.0;
        currentLevel = 0.0;
        levelChange = 0.0;
        totalTime = 0.0;
        spare = 0.0;
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED intent by registering a null receiver, so nothing
     * stays registered. The result is a percentage: level 45 with scale 50 gives 90.0, and a
     * missing extra gives 50.0.
     */
    public Double getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level == -1 || scale == -1) {
            return 50.0;
        }
        // The float cast avoids integer division, which would turn 45/50 into 0.
        return ((float) level / scale) * 100.0;
    }

    /**
     * A null statusText sends the intent with no extras. Otherwise every value is sent as a
     * string, and capFromInstCurr is averageCurrent times totalTime divided by 3600, so 300 and
     * 7200 give 600.
     */
    public void broadcastStatus(String statusText){
        Intent intent = new Intent("work");
        if (statusText != null){
            intent.putExtra("avgCurr", "" + Math.round(averageCurrent));
            intent.putExtra("instCurr", instantCurrentText);
            intent.putExtra("capFromInstCurr", "" + Math.round(averageCurrent * totalTime / (3600)));
            intent.putExtra("capFromBattery", "" + Math.round(capacityFromBattery));
            intent.putExtra("startlevel", "" + Math.round(startLevel));
            intent.putExtra("currentlevel", "" + Math.round(currentLevel));
            intent.putExtra("starttime", ""+ startTime);
            intent.putExtra("timenow", ""+timeNow);
            intent.putExtra("totaltime", ""+totalTime);
            intent.putExtra("min", "" + minCurrent);
            intent.putExtra("max", "" + maxCurrent);
        }
        // A local broadcast reaches only receivers in this app's process, such as the activity's
        // "work" receiver.
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Reads "battery.capacity" through reflection on the PowerProfile class. If construction
     * fails, invoke is called on a null instance and throws; any exception prints a stack trace,
     * and the method returns 0.
     */
    public double readBatteryCapacity() {
        Object mPowerProfile = null;
        try {
                        mPowerProfile = Class.forName("com.android.internal.os.PowerProfile")
                            .getConstructor(Context.class)
                            .newInstance(this);

        }
        catch (Exception e ){
           e.printStackTrace();
        }
        double batteryCapacity = 0;
        try {
            batteryCapacity = (Double) Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", java.lang.String.class)
                    .invoke(mPowerProfile, "battery.capacity");
        }
        catch (Exception e ){
            e.printStackTrace();
        }

        return batteryCapacity;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients can't bind; the service is driven only through start
        // intents.
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        currentLevel = getBatteryLevel();
        // Both baselines start from one fresh reading, taken separately from the currentLevel
        // reading above.
        startLevel = initialLevel = getBatteryLevel();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registering for this sticky broadcast delivers the current status soon afterwards, and
        // that becomes the first broadcast BatteryStatusReceiver sees, with lastStatus still -1.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceModel = android.os.Build.MODEL;
        sdkVersion = ""+ android.os.Build.VERSION.SDK_INT;
        serialNumber = android.os.Build.SERIAL;
        appVersion = "0.9.5";


        // One receiver is registered twice, once per filter, so it gets both screen on and screen
        // off.
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

    }

    @Override
    public void onDestroy(){
        handler.removeMessages(0);
        NotificationManager myNotificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(NOTIFICATION_SERVICE);
        // Id 1 is the id that onStartCommand posts and passes to startForeground.
        myNotificationManager.cancel(1);
        super.onDestroy();
        // A single unregister call removes both screen filters registered in onCreate.
        unregisterReceiver(screenReceiver);
        unregisterReceiver(batteryReceiver);
        Log.i("ForegroundService", "In onDestroy");
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // serviceStarted ensures that only the first start intent to this instance sets up a
        // session and posts a sampling task; later start intents fall through and are ignored.
        if (intent.getAction().equals("com.miredor.electron.action.startforeground") && serviceStarted==0){
            serviceStarted = 1;
            Log.i("ForegroundService", "Received Start Foreground Intent ");
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setAction("com.miredor.electron.action.main");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            Intent previousIntent = new Intent(this, ForegroundService.class);
            previousIntent.setAction("com.miredor.electron.action.prev");
            PendingIntent ppreviousIntent = PendingIntent.getService(this, 0, previousIntent, 0);

            Intent playIntent = new Intent(this, ForegroundService.class);
            playIntent.setAction("com.miredor.electron.action.play");
            PendingIntent pplayIntent = PendingIntent.getService(this, 0, playIntent, 0);

            Intent nextIntent = new Intent(this, ForegroundService.class);
            nextIntent.setAction("com.miredor.electron.action.next");
            PendingIntent pnextIntent = PendingIntent.getService(this, 0, nextIntent, 0);

            BatteryManager mBatteryManager = (BatteryManager) getSystemService( BATTERY_SERVICE );
            // The raw reading is scaled by direction and divided by 1000, so raw -350000 with
            // direction -1 gives 350.
            lastCurrent = Long.valueOf(mBatteryManager.getLongProperty( BatteryManager.BATTERY_PROPERTY_CURRENT_NOW ) ) * direction / 1000;
            NotificationManager myNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            Notification notification =
                    builder.setContentTitle("Live current: -- mA")
                            .setContentText("--")
                            .setSmallIcon(R.drawable.app_icon_t)
                            .setOngoing(true)
                    .build();
            // This posts a separate build of the builder; startForeground below uses the
            // Notification object built just above, with the same id.
            myNotificationManager.notify(1,builder.build());

            // Both extremes start at the same scaled first reading.
            maxCurrent = minCurrent = Long.valueOf(mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)) * direction / 1000;
            averageCurrent = 0.0;
            baseTime = 0L;
            lastCurrent = 0L;
            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
            startTime = Calendar.getInstance().getTimeInMillis();
            initialLevel = getBatteryLevel();

            batteryCapacity = readBatteryCapacity();
            // The random request code is below 100, and FLAG_UPDATE_CURRENT is set. The content
            // intent is set on the builder after the Notification was built, so only later builds
            // from this builder carry it.
            builder.setContentIntent(PendingIntent.getActivity(this, (int) (Math.random() * 100),
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            // Using id 1 again makes the foreground notification replace the one posted above.
            startForeground(1,
                    notification);
            totalTime = 0.0;
            screenOnTime = resetTime = Calendar.getInstance().getTimeInMillis();
            started = 1L;
            DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            lastCurrent = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
            // The range test uses the raw, unscaled reading. A value beyond ±100,000,000 zeroes
            // the current fields and leaves sampling off; otherwise the task starts after 3000 ms.
            if (lastCurrent < -100000000L || lastCurrent > 100000000L) {
                minCurrent =maxCurrent = lastCurrent = 0L;
            }
            else {
                lastCurrent = 0L;
                // The task is built once per service instance and is the same object both
                // receivers post and remove.
                samplingTask = new SamplingRunnable(this, mBatteryManager, notificationIntent, builder, notificationStyle, myNotificationManager);
                handler.postDelayed(samplingTask, 3000 );
                sampling = true;
            }

        }
        else if (intent.getAction().equals("com.miredor.electron.action.prev")) {
            Log.i("ForegroundService", "Clicked Previous");
        }
        else if (intent.getAction().equals("com.miredor.electron.action.play")) {
            Log.i("ForegroundService", "Clicked Play");

        }
        else if (intent.getAction().equals("com.miredor.electron.action.next")) {
            Log.i("ForegroundService", "Clicked Next");

        }
        else if (intent.getAction().equals("com.miredor.electron.stopforeground")) {
            Log.i("ForegroundService", "Received Stop Foreground Intent");
            // Passing true removes the notification; stopSelf then leads to onDestroy, which
            // unregisters the receivers.
            stopForeground(true);
            stopSelf();
        }
        // START_REDELIVER_INTENT makes the system resend the last start intent to a fresh
        // instance, where serviceStarted is back to 0.
        return START_REDELIVER_INTENT;
    }
}
