package com.miredor.electron;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;

/**
 * Works out the sign and scale of CURRENT_NOW on this device and stores them in rev.txt, then
 * enables the start button.
 */
class BatteryStartRunnable implements Runnable {


    final MainActivity activity;

    BatteryStartRunnable(MainActivity activityIn){
        activity =activityIn;
    }

    @Override
    public void run() {

        BatteryManager mBatteryManager = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        Intent bat = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        long currentNow;
        currentNow = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        int status = bat.getIntExtra(BatteryManager.EXTRA_STATUS, 0);


        // Only charging or discharging gives a sign that can be checked. In any other state
        // rev.txt is left untouched.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            int factor = 1;

            // factor is -1 when the reading's sign disagrees with the status. Multiplying by it
            // makes charging positive and discharging negative.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING && currentNow < 0) {
                factor = -1;
            } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING && currentNow > 0) {
                factor = -1;
            }
            try {


                int value = factor;

                // Readings within ±6000 store ±1000 instead of ±1, so the value records both the
                // sign and whether the reading was this small.
                if (currentNow < 6000 && currentNow > -6000) {
                    value = factor * 1000;
                }

                activity.outputStream = activity.openFileOutput("rev.txt", Context.MODE_PRIVATE);
                activity.outputStream.write((""+value).getBytes());
                activity.outputStream.close();
            } catch(Exception e){

            }
        }


        activity.toggleButton.setEnabled(true);
        activity.toggleButton.setText("start");
        activity.toggleButton.setBackgroundColor(Color.parseColor("#3366ff"));

    }
}
