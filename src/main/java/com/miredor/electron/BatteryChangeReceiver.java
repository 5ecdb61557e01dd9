package com.miredor.electron;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

/**
 * Handles battery-changed broadcasts. It closes the current averaging window and shows or hides
 * the screen-on views when the charging status changes.
 */
class BatteryChangeReceiver extends BroadcastReceiver {


    final MainActivity activity;

    BatteryChangeReceiver(MainActivity activityIn) {
        activity = activityIn;
    }

    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        activity.spareH = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // Saves the finished window's mean, then restarts the sum and count that
        // BatteryUpdateReceiver averages.
        activity.lastWindowAverage = activity.windowAverage;
        activity.windowAverages += " " + (int) activity.lastWindowAverage;
        activity.windowSum = 0.0;
        activity.updateCount = 0L;
        BatteryManager mBatteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        activity.currentStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

        // The views change only on a transition of the status.
        if (activity.currentStatus != activity.previousStatus)
        {

            // Status 3 is discharging, the only state where screen-on time is shown.
            if (activity.currentStatus == BatteryManager.BATTERY_STATUS_DISCHARGING)
            {
                activity.sotView.setVisibility(View.VISIBLE);
                activity.sotSecondaryView.setVisibility(View.VISIBLE);
                activity.extraView.setVisibility(View.VISIBLE);
            }
            else
            {
                activity.sotView.setVisibility(View.GONE);
                activity.sotSecondaryView.setVisibility(View.GONE);
                activity.extraView.setVisibility(View.GONE);
            }


            // When previousStatus is -1 the readings stay as they are. Otherwise they show "measuring"
            // until an update arrives for the new status.
            if (activity.previousStatus != -1)
            {
                activity.minView.setText("measuring");
                activity.maxView.setText("measuring");
                activity.averageView.setText("measuring");
                activity.currentView.setText("measuring");
            }
        }

        activity.previousStatus = activity.currentStatus;

    }
}
