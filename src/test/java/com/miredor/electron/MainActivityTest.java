package com.miredor.electron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.androidplot.xy.BoundaryMode;

import org.junit.Test;

public class MainActivityTest extends Host {

    @Test
    public void opensTheMainScreen() {
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 80, -350000);
        open();

        for (int id : new int[] {R.id.current2, R.id.average2, R.id.min2, R.id.max2}) {
            assertEquals("-- mA", text(activity.findViewById(id)));
        }
        assertEquals(1, activity.findViewById(R.id.button1).getTag());
        assertEquals("Start", text(activity.toggleButton));
        assertEquals(BoundaryMode.FIXED, activity.plot.rangeMode);
        assertEquals(450, activity.plot.rangeMax);
        assertEquals(0, activity.series.size());
        assertTrue(activity.plot.series.containsKey(activity.series));
    }

    @Test
    public void calibrationWhileDischargingStoresSignAndScaleAtOnce() throws Exception {
        long[][] cases = {{-350000, 1}, {350000, -1}, {-450, 1000}, {450, -1000}};
        for (long[] c : cases) {
            app.getFileStreamPath("rev.txt").delete();
            battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 80, c[0]);
            open();
            assertEquals("CURRENT_NOW " + c[0], "" + c[1], file("rev.txt"));
            assertTrue(activity.toggleButton.isEnabled());
        }
    }

    @Test
    public void calibrationOtherwiseWaitsFiveSeconds() throws Exception {
        Object[][] cases = {
                {BatteryManager.BATTERY_STATUS_CHARGING, -500000L, "-1"},
                {BatteryManager.BATTERY_STATUS_CHARGING, 450L, "1000"},
                {BatteryManager.BATTERY_STATUS_FULL, 0L, null}};
        for (Object[] c : cases) {
            app.getFileStreamPath("rev.txt").delete();
            battery((int) c[0], 80, (long) c[1]);
            open();
            assertEquals("Please wait", text(activity.toggleButton));
            assertFalse(activity.toggleButton.isEnabled());
            idle(4900);
            assertNull(file("rev.txt"));
            idle(200);
            assertEquals(c[2], file("rev.txt"));
            assertEquals("start", text(activity.toggleButton));
            assertTrue(activity.toggleButton.isEnabled());
        }
        // Once rev.txt exists, calibration does not run again.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 80, 450);
        write("rev.txt", "1");
        open();
        assertEquals("Start", text(activity.toggleButton));
    }

    @Test
    public void formatDurationPadsEachField() {
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 80, -350000);
        open();
        assertEquals("00:00:00", activity.formatDuration(0));
        assertEquals("01:02:03", activity.formatDuration(3723));
        assertEquals("12:34:56", activity.formatDuration(45296));
    }

    Intent work(String avg, String inst, String min, String max, String startLevel, String level, long startTime, String total) {
        return new Intent("work").putExtra("avgCurr", avg).putExtra("instCurr", inst).putExtra("min", min)
                .putExtra("max", max).putExtra("startlevel", startLevel).putExtra("currentlevel", level)
                .putExtra("starttime", "" + startTime).putExtra("totaltime", total)
                .putExtra("capFromInstCurr", "0").putExtra("capFromBattery", "0");
    }

    @Test
    public void workBroadcastSetsViewsPlotRangeRateAndLabel() {
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 80, -350000);
        open();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);

        broadcasts.sendBroadcast(work("-350", "-340", "-330", "-360", "80", "78", System.currentTimeMillis() - 7200000, "3600.0"));
        idle();
        assertEquals("-340 mA", text(activity.currentView));
        assertEquals("-350 mA", text(activity.averageView));
        assertEquals("-330 mA", text(activity.minView));
        assertEquals("-360 mA", text(activity.maxView));
        assertEquals("80% to 78% (-2.0%)", text(activity.capacityView));
        assertEquals("-1.0% per hour", text(activity.rateView));
        assertTrue(text(activity.timeView).startsWith("02:00:0"));
        assertEquals("STATISTICS SINCE UNPLUGGED", text(activity.statsView));
        assertEquals("01:00:00", text(activity.sotView));
        assertEquals("stop", text(activity.toggleButton));
        assertEquals(0, activity.toggleButton.getTag());
        // Discharging: max is the more negative, and the range spans it and 0 with 10 mA padding.
        assertEquals(-370, activity.plot.rangeMin);
        assertEquals(10, activity.plot.rangeMax);
        assertEquals(BoundaryMode.FIXED, activity.plot.rangeMode);

        broadcasts.sendBroadcast(work("500", "510", "480", "520", "40", "42", System.currentTimeMillis() - 3600000, "3600.0"));
        idle();
        assertEquals("STATISTICS SINCE PLUGGED", text(activity.statsView));
        assertEquals("01:00:00", text(activity.sotView));
        assertEquals("2.0% per hour", text(activity.rateView));
        // Charging widens the range up to the highest max and keeps the lowest point seen.
        assertEquals(-370, activity.plot.rangeMin);
        assertEquals(530, activity.plot.rangeMax);

        for (int i = 0; i < 60; i++) {
            broadcasts.sendBroadcast(work("500", "" + i, "480", "520", "40", "42", System.currentTimeMillis(), "3600.0"));
        }
        idle();
        assertEquals(58, activity.series.size());
    }

    @Test
    public void batteryChangeShowsMeasuringAndScreenOnViewsOnlyOnAChange() {
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 80, -350000);
        open();
        // The first delivery only sets the screen-on views.
        assertEquals(View.VISIBLE, activity.sotView.getVisibility());
        assertEquals("-- mA", text(activity.currentView));

        battery(BatteryManager.BATTERY_STATUS_CHARGING, 80, 500000);
        assertEquals(View.GONE, activity.sotView.getVisibility());
        assertEquals(View.GONE, activity.sotSecondaryView.getVisibility());
        assertEquals(View.GONE, activity.extraView.getVisibility());
        assertEquals("measuring", text(activity.currentView));
        assertEquals("measuring", text(activity.averageView));

        activity.currentView.setText("500 mA");
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 81, 500000);
        assertEquals("500 mA", text(activity.currentView));

        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 81, -350000);
        assertEquals(View.VISIBLE, activity.extraView.getVisibility());
        assertEquals("measuring", text(activity.currentView));
    }
}
