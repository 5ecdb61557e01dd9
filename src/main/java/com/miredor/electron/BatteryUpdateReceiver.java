package com.miredor.electron;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidplot.xy.BoundaryMode;

import java.util.Calendar;

/**
 * Handles the service's status broadcasts and updates the plot and stats. Every numeric extra
 * arrives as a String and is parsed here, so a missing or non-numeric value throws inside
 * onReceive.
 */
class BatteryUpdateReceiver extends BroadcastReceiver {


    final MainActivity activity;

    BatteryUpdateReceiver(MainActivity activityIn){
        activity = activityIn;
    }

    public void onReceive(Context context, Intent intent){
        Bundle gradeBundle;

        if (intent != null ){

            activity.plot.setRangeBoundaries(0, 1000, BoundaryMode.AUTO);
            activity.toggleButton.setTag(0);
            activity.toggleButton.setText("stop");
            activity.plot.setVisibility(View.VISIBLE);

            gradeBundle = intent.getExtras();
            // updateCount works as a sample count here. It divides windowSum below, and
            // BatteryChangeReceiver resets it to 0.
            activity.updateCount += 1;
            activity.nowMillis = Calendar.getInstance().getTimeInMillis();
            if (gradeBundle != null){
                activity.avgCurrent = gradeBundle.getString("avgCurr");
                activity.instCurrent = gradeBundle.getString("instCurr");
                activity.capacityFromInstCurrent = gradeBundle.getString("capFromInstCurr");
                activity.capacityFromBatteryText = gradeBundle.getString("capFromBattery");
                activity.currentLevelText = gradeBundle.getString("currentlevel");
                activity.startLevelText = gradeBundle.getString("startlevel");
                activity.maxText = gradeBundle.getString("max");
                activity.minText = gradeBundle.getString("min");
                activity.totalTimeText = gradeBundle.getString("totaltime");
                activity.startTimeText = gradeBundle.getString("starttime");

                activity.elapsedSeconds = (activity.nowMillis - activity.startMillis)/1000.0;

                // windowSum sums instant readings since the last battery change, so windowAverage is their
                // mean. E.g. readings 300 and 500 give 800/2 = 400.
                activity.windowSum += Double.parseDouble(activity.instCurrent);
                activity.windowAverage = activity.windowSum/activity.updateCount;

                // When max is above min (charging), rangeLow and rangeHigh widen to the lowest
                // min and highest max seen. Otherwise max is the more negative value, so the roles
                // swap and the axis still spans both extremes.
                if(Integer.valueOf(activity.maxText)>Integer.valueOf(activity.minText))
                {
                    if(Integer.valueOf(activity.minText)<activity.minExtreme)
                        activity.minExtreme = Integer.valueOf(activity.minText);
                    if(Integer.valueOf(activity.maxText)>activity.maxExtreme)
                        activity.maxExtreme = Integer.valueOf(activity.maxText);
                    if(activity.maxExtreme> activity.rangeHigh)
                        activity.rangeHigh = activity.maxExtreme;
                    if(activity.minExtreme< activity.rangeLow)
                        activity.rangeLow = activity.minExtreme;
                }
                else{
                    if(Integer.valueOf(activity.minText)>activity.minExtreme)
                        activity.minExtreme = Integer.valueOf(activity.minText);
                    if(Integer.valueOf(activity.maxText)<activity.maxExtreme)
                        activity.maxExtreme = Integer.valueOf(activity.maxText);
                    if(activity.maxExtreme< activity.rangeLow)
                        activity.rangeLow = activity.maxExtreme;
                    if(activity.minExtreme> activity.rangeHigh)
                        activity.rangeHigh = activity.minExtreme;
                }
                // 10 mA of padding on each side keeps the extremes off the plot edge.
                activity.plot.setRangeBoundaries(activity.rangeLow-10, activity.rangeHigh+10, BoundaryMode.FIXED);

                activity.series.addLast(null, Integer.valueOf(activity.instCurrent));


                // Keeps a sliding window of at most 58 recent readings.
                if(activity.series.size()>58)
                    activity.series.removeFirst();
                activity.plot.redraw();

                //update views
                activity.averageView.setText(activity.avgCurrent + " mA");

                activity.currentView.setText(activity.instCurrent + " mA");
                activity.maxView.setText(activity.maxText + " mA");
                activity.minView.setText(activity.minText + " mA");


                activity.capacityView.setText(activity.startLevelText + "% to " + activity.currentLevelText + "%"
                        + " (" + (Double.parseDouble(activity.currentLevelText) - Double.parseDouble(activity.startLevelText)) + "%)");
                // Gives percent per hour as level change × 3600 / elapsed seconds, rounded to two
                // decimals. Elapsed time runs from starttime in ms to now. E.g. 20% over 7200 s
                // gives 10.0.
                activity.rateView.setText(Math.round(3600.0 * (Double.parseDouble(activity.currentLevelText)
                        - Double.parseDouble(activity.startLevelText))
                        / ((int) (activity.nowMillis / 1000L - (long) (Double.parseDouble(activity.startTimeText) / 1000L))) * 100) / 100.0
                        + "% per hour");
                activity.timeView.setText(activity.formatDuration((int) (activity.nowMillis / 1000L - (long) (Double.parseDouble(activity.startTimeText) / 1000L))));

                String summary = "      Capacity: " + activity.startLevelText + "% to " + activity.currentLevelText + "%\n   "
                        + "       Time: " + activity.formatDuration((int) (activity.nowMillis / 1000L - (long) (Double.parseDouble(activity.startTimeText) / 1000L))) + "\n   "
                        + "       Rate: " + Math.round(3600.0 * (Double.parseDouble(activity.currentLevelText)
                        - Double.parseDouble(activity.startLevelText))
                        / ((int) (activity.nowMillis / 1000L - (long) (Double.parseDouble(activity.startTimeText) / 1000L))) * 100) / 100.0
                        + "% per hour";


                // A leading minus on the average means current flows out. The stats are then
                // labelled since unplugged and screen-on time is shown.
                if(activity.avgCurrent.charAt(0)=='-') {
                    activity.statsView.setText("STATISTICS SINCE UNPLUGGED");
                    activity.sotView.setText(activity.formatDuration((int) Double.parseDouble(activity.totalTimeText)));
                }
                else
                    activity.statsView.setText("STATISTICS SINCE PLUGGED");
            }
        }
    }


}
