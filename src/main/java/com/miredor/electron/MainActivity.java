/*
 * Shows the measurement screen: a start/stop button that sends start or stop actions to
 * ForegroundService, text views for current and session figures, and a plot of current against
 * time. onCreate builds the views and the plot and registers a battery-change receiver for the
 * activity's whole lifetime. While rev.txt is absent, onCreate also computes the direction factor
 * from a current reading taken while discharging and stores it for the service; if the device
 * isn't discharging, it disables the button and posts a delayed runnable. The "work" local
 * receiver is registered only between onStart and onStop. The plot series is replaced with an
 * empty one on each resume and on each stop.
 */
package com.miredor.electron;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Main view layout for the app.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    int rangeLow, rangeHigh;
    String avgCurrent, instCurrent, capacityFromInstCurrent, capacityFromBatteryText, currentLevelText, startLevelText,
            maxText, minText, totalTimeText, spareTextAc,
            androidId, deviceModel, sdkVersion, serialNumber;
    TextView averageView, currentView, minView, maxView, statsView,
            capacityView, timeView, sotView, sotSecondaryView, extraView, rateView;
    Button toggleButton;
    Boolean isStarted = true;
    XYPlot plot;
    private BroadcastReceiver batteryReceiver = new BatteryChangeReceiver(this);
    long updateCount = 0L;
    long nowMillis;
    FileOutputStream outputStream;
    long startEpochSeconds;
    double lastWindowAverage, spareT = 0.0, spareU = 0.0, spareV = 0.0, windowAverage = 0.0, windowSum = 0.0, elapsedSeconds = 0.0, spareZ = 0.0;
    double batteryCapacity;
    double startMillis = Calendar.getInstance().getTimeInMillis();
    String zeroText = "0", appVersion;
    int minExtreme = 0, maxExtreme = 0, spareG = 0, spareH = -1, spareI = 0;


    /*
     * Sample XY plot configurations.
     */
    LineAndPointFormatter seriesFormatter;

    /**
     * A Y_VALS_ONLY series created with two zero values; every place that builds one calls
     * removeFirst twice so the plot starts empty.
     */
    SimpleXYSeries series = new SimpleXYSeries(
            SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "series", 0, 0);


    String spareTextAc2 = "", windowAverages = "", startTimeText;
    int previousStatus = -1, currentStatus = -1;

    BroadcastReceiver workReceiver ;

    /**
     * @param dp The density independent number of pixels to be converted to actual pixels.
     * @return The number of actual pixels
     */
    public int dpToPx(final int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Scales by screen density and rounds by adding 0.5, so 10 dp at density 2.75 gives 27.5 +
        // 0.5 = 28 px.
        return (int) (dp * scale + 0.5);
    }


    /**
     *
     * @param total The total number of seconds
     * @return The formatted time as String (HH:MM:SS)
     */
    public String formatDuration(int total) {
        String h, m, s;
        // For example, 3725 gives 1 hour, leaving 125, then 2 minutes, leaving 5 seconds, so the
        // result is "01:02:05". Only values below 10 are padded, so 100 hours print in full.
        int hours = total / 3600;
        total -= 3600 * hours;
        int minutes = total / 60;
        total -= minutes * 60;
        int seconds = total;
        h = "";
        m = "";
        s = "";
        if (hours < 10) {
            h += "" + "0";
        }
        h += hours + ":";
        if (minutes < 10) {m += "0" + minutes + ":";}
        else m += minutes + ":";
        if (seconds < 10) {
            s +=  "0" + seconds;
        }
        else {s +=  "" + seconds;}
        return h + m + s;
    }

    /**
     * Does the same reflective PowerProfile lookup as ForegroundService.readBatteryCapacity and
     * returns 0 if any step throws.
     */
    public double getBatteryCapacity() {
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
    public void onClick(View v) {
        // Tag 1 means idle, as set in onCreate, and 0 means measuring; each click flips the tag so
        // the next click takes the other branch.
        if ((int) toggleButton.getTag() == 1) {
            toggleButton.setText("Stop");
            Intent startIntent = new Intent(MainActivity.this, ForegroundService.class);
            startIntent.setAction("com.miredor.electron.action.startforeground");
            startService(startIntent);
            minView.setText("measuring");
            maxView.setText("measuring");
            averageView.setText("measuring");
            currentView.setText("measuring");
            plot.setVisibility(View.VISIBLE);
            v.setTag(0);

        } else {
            Intent startIntent = new Intent(MainActivity.this, ForegroundService.class);
            startIntent.setAction("com.miredor.electron.stopforeground");
            // Stopping also goes through startService, so the service itself calls stopForeground
            // and stopSelf when it handles the stop action.
            startService(startIntent);
            toggleButton.setText("Start");
            minView.setText("-- mA");
            maxView.setText("-- mA");
            averageView.setText("-- mA");
            currentView.setText("-- mA");
            sotView.setText("--");
            rateView.setText("--");
            capacityView.setText("--");
            timeView.setText("--");
            v.setTag(1);

            // The plot is cleared and a new empty series is added, so the next session starts from
            // an empty graph.
            plot.clear();
            plot.redraw();
            series = new SimpleXYSeries(
                    SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "series", 0, 0);
            series.removeFirst();
            series.removeFirst();
            plot.addSeries(series, seriesFormatter);

            new ResultUploadTask(this).execute("a", "c");

            // The plot stays hidden while idle, and the start branch shows it again.
            plot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(this.getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");
        // Whole seconds since the epoch at the moment the activity is created.
        startEpochSeconds = Calendar.getInstance().getTimeInMillis()/1000;
        setContentView(R.layout.activity_main);
        batteryCapacity = getBatteryCapacity();
        averageView = (TextView) findViewById(R.id.average2);
        currentView = (TextView) findViewById(R.id.current2);
        minView = (TextView) findViewById(R.id.min2);
        maxView = (TextView) findViewById(R.id.max2);
        timeView = (TextView) findViewById(R.id.time2);
        capacityView = (TextView) findViewById(R.id.capa2);
        timeView = (TextView) findViewById(R.id.time2);
        sotView = (TextView) findViewById(R.id.sot2);
        sotSecondaryView = (TextView) findViewById(R.id.sot);
        extraView = (TextView) findViewById(R.id.c4);
        rateView = (TextView) findViewById(R.id.rate2);
        statsView = (TextView) findViewById(R.id.stats);

        // Removes the two zero seed values.
        series.removeFirst();
        series.removeFirst();

        try {
            // Opening in MODE_APPEND and writing nothing creates temp.txt if it is absent, and
            // leaves its contents unchanged if it exists.
            outputStream = openFileOutput("temp.txt", Context.MODE_APPEND);
            outputStream.write("".getBytes());
            outputStream.close();

        } catch (Exception e) { e.printStackTrace(); }
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceModel = android.os.Build.MODEL;
        sdkVersion = ""+ android.os.Build.VERSION.SDK_INT;
        serialNumber = android.os.Build.SERIAL;

        // initialize our XYPlot reference:
        plot = (XYPlot) findViewById(R.id.plot);
        plot.redraw();

        plot.getGraphWidget().getGridBackgroundPaint().setColor(Color.WHITE);
        plot.getBackgroundPaint().setColor(Color.WHITE);
        plot.getGraphWidget().getBackgroundPaint().setColor(Color.WHITE);
        plot.getBorderPaint().setColor(Color.WHITE);
        seriesFormatter = new LineAndPointFormatter(Color.parseColor("#3366ff"), null, Color.parseColor("#E8EAF6"), null);
        plot.addSeries(series, seriesFormatter);
        plot.getGraphWidget().getGridBackgroundPaint().setColor(Color.parseColor("#ffffff"));
        plot.setPlotMargins(0, 0, 0, 0);
        plot.setPlotPadding(dpToPx(10), 0, 0, dpToPx(10));
        plot.getTitleWidget().getLabelPaint().setColor(Color.parseColor("#000000"));
        plot.getDomainLabelWidget().setText("Time (in seconds)");
        plot.getDomainLabelWidget().getLabelPaint().setColor(Color.parseColor("#3366ff"));
        plot.getRangeLabelWidget().setText("Current (in mA) ");
        plot.getRangeLabelWidget().getLabelPaint().setColor(Color.parseColor("#3366ff"));
        plot.getDomainLabelWidget().pack();
        plot.getRangeLabelWidget().pack();
        // With a domain step of 10, set below, labelling every second tick puts a domain label
        // every 20 units.
        plot.getGraphWidget().setTicksPerDomainLabel(2);
        plot.getGraphWidget().setTicksPerRangeLabel(2);
        // FIXED boundaries pin the range to 0–450 and the domain to 0–60, so values outside these
        // bounds are not rescaled to fit.
        plot.setRangeBoundaries(0, 450, BoundaryMode.FIXED);
        plot.setDomainBoundaries(0,60, BoundaryMode.FIXED);
        plot.setRangeValueFormat(new DecimalFormat("#"));
        plot.setDomainValueFormat(new DecimalFormat("#"));
        plot.getDomainLabelWidget().position(0, XLayoutStyle.ABSOLUTE_FROM_CENTER, 0, YLayoutStyle.RELATIVE_TO_BOTTOM,
                AnchorPosition.BOTTOM_MIDDLE);
        plot.getGraphWidget().getDomainOriginLinePaint().setStrokeWidth(0);
        plot.getGraphWidget().getRangeOriginLinePaint().setStrokeWidth(0);
        plot.getDomainLabelWidget().getLabelPaint().setTextSize(dpToPx(12));
        plot.getRangeLabelWidget().getLabelPaint().setTextSize(dpToPx(12));
        plot.getTitleWidget().getLabelPaint().setTextSize(dpToPx(16));
        plot.getGraphWidget().getGridBox().setMarginLeft(dpToPx(36));
        plot.getGraphWidget().getGridBox().setMarginTop(0);
        plot.getGraphWidget().getGridBox().setMarginRight(dpToPx(24));
        plot.getGraphWidget().getGridBox().setMarginBottom(dpToPx(24));
        plot.getGraphWidget().setShowRangeLabels(true);
        plot.getGraphWidget().setShowDomainLabels(true);
        plot.getGraphWidget().getDomainTickLabelPaint().setColor(Color.BLACK);
        plot.getGraphWidget().getRangeTickLabelPaint().setColor(Color.BLACK);
        plot.getGraphWidget().getDomainOriginTickLabelPaint().setColor(Color.BLACK);
        plot.getGraphWidget().getRangeOriginTickLabelPaint().setColor(Color.BLACK);
        plot.getGraphWidget().getDomainSubGridLinePaint().setColor(Color.parseColor("#fff2eb"));
        plot.getGraphWidget().getRangeSubGridLinePaint().setColor(Color.parseColor("#fff2eb"));
        plot.getGraphWidget().getDomainGridLinePaint().setColor(Color.parseColor("#fff2eb"));
        plot.getGraphWidget().getRangeGridLinePaint().setColor(Color.parseColor("#fff2eb"));
        // Removing the legend widget frees its space in the plot layout.
        plot.getLayoutManager().remove(plot.getLegendWidget());
        plot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
        plot.setDomainStepValue(10);


        // This is the last call to set the grid background colour, so it replaces the white set
        // earlier.
        plot.getGraphWidget().getGridBackgroundPaint().setColor(Color.parseColor("#fff2eb"));

        // If the package name isn't found, appVersion stays null.
        try {
            appVersion = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        toggleButton = (Button) findViewById(R.id.button1);
        // Tag 1 puts the button in the idle state that onClick expects on the first press.
        toggleButton.setTag(1);

        AdView mAdView = (AdView) findViewById(R.id.adView1);
        mAdView.loadAd(new AdRequest.Builder()
                .addTestDevice("3DE5EB4FA9435B5598A023CA804B06BC")
                .build());
        // Built here but registered only in onStart, which runs after onCreate.
        workReceiver = new BatteryUpdateReceiver(this);
        findViewById(R.id.button1).setOnClickListener(this);
        // Kept registered until onDestroy.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        Bundle extras = getIntent().getExtras();
        if(extras != null){

            // These keys match the extras that ForegroundService.broadcastStatus puts.
            avgCurrent = extras.getString("avgCurr");
            instCurrent = extras.getString("instCurr");
            capacityFromInstCurrent = extras.getString("capFromInstCurr");
            capacityFromBatteryText = extras.getString("capFromBattery");
            currentLevelText = extras.getString("currentlevel");
            startLevelText = extras.getString("startlevel");
            maxText = extras.getString("max");
            minText = extras.getString("min");
            totalTimeText = extras.getString("totaltime");
            averageView.setText(avgCurrent + " mA");
            currentView.setText(instCurrent + " mA");
            maxView.setText(maxText + " mA");
            minView.setText(minText + " mA") ;
        }
        minView.setText("-- mA");
        maxView.setText("-- mA");
        averageView.setText("-- mA");
        currentView.setText("-- mA");

        // rev.txt is written only on a discharging launch, so this block runs on every launch
        // until one happens while discharging.
        if (!getFileStreamPath("rev.txt").exists()) {
            Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int state = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            if (state == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                BatteryManager mBatteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
                long current = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                int direction = 1;
                // While discharging, a positive raw reading flips direction to -1.
                if (state == BatteryManager.BATTERY_STATUS_DISCHARGING || state == BatteryManager.BATTERY_STATUS_CHARGING) {
                    // If charging but the value is negative, reverse it
                    if (state == BatteryManager.BATTERY_STATUS_CHARGING && current < 0) {
                        direction = -1;
                    }
                    // If discharging but the value is positive, reverse it
                    else if (state == BatteryManager.BATTERY_STATUS_DISCHARGING && current > 0) {
                        direction = -1;
                    }
                    try {
                        // A reading strictly between -6000 and 6000 makes the stored value ±1000
                        // instead of ±1. The service multiplies by this and divides by 1000, so
                        // raw 420 with 1000 gives 420, and raw 420000 with -1 gives -420.
                        if (current < 6000 && current > -6000) direction = direction * 1000;

                        outputStream = openFileOutput("rev.txt", Context.MODE_PRIVATE);
                        // Stored as plain decimal text on one line, which BatteryStatusReceiver
                        // reads back with Integer.parseInt.
                        outputStream.write(("" + direction).getBytes());
                        outputStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            else{
                // When not discharging, the button is disabled and shows "Please wait", and
                // BatteryStartRunnable runs after 5000 ms on a handler for this thread.
                toggleButton.setBackgroundColor(Color.parseColor("#84a3ff"));
                toggleButton.setEnabled(false);
                toggleButton.setText("Please wait");
                new Handler().postDelayed(new BatteryStartRunnable(this), 5000);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        plot.clear();
        plot.redraw();
        // Each resume drops the plotted history and starts again from an empty series.
        series = new SimpleXYSeries(
                SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "series", 0, 0);
        series.removeFirst();
        series.removeFirst();
        plot.addSeries(series, seriesFormatter);

    }

    @Override
    protected void onStart(){
        super.onStart();
        // Service broadcasts are received only while the activity is started, between this call
        // and onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(workReceiver,new IntentFilter("work"));
    }

    @Override
    protected void onStop(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(workReceiver);
        super.onStop();
    }
}
