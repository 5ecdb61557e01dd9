package com.miredor.electron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.support.v4.b.o;
import android.view.View;
import android.widget.TextView;

import com.androidplot.xy.BoundaryMode;

import org.junit.Test;

public class MainActivityTest extends Host {

    @Test
    public void opensTheMainScreen() {
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 80, -350000);
        open();

        for (int id : new int[] {R.id.current2, R.id.average2, R.id.min2, R.id.max2}) {
            assertEquals("-- mA", ((TextView) activity.findViewById(id)).getText().toString());
        }
        assertEquals(1, activity.findViewById(R.id.button1).getTag());
        assertEquals("Start", activity.toggleButton.getText().toString());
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
            assertEquals("Please wait", activity.toggleButton.getText().toString());
            assertFalse(activity.toggleButton.isEnabled());
            idle(4900);
            assertNull(file("rev.txt"));
            idle(200);
            assertEquals(c[2], file("rev.txt"));
            assertEquals("start", activity.toggleButton.getText().toString());
            assertTrue(activity.toggleButton.isEnabled());
        }
        // Once rev.txt exists, calibration does not run again.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 80, 450);
        write("rev.txt", "1");
        open();
        assertEquals("Start", activity.toggleButton.getText().toString());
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
        o broadcasts = o.a(activity);

        broadcasts.a(work("-350", "-340", "-330", "-360", "80", "78", System.currentTimeMillis() - 7200000, "3600.0"));
        idle();
        assertEquals("-340 mA", activity.currentView.getText().toString());
        assertEquals("-350 mA", activity.averageView.getText().toString());
        assertEquals("-330 mA", activity.minView.getText().toString());
        assertEquals("-360 mA", activity.maxView.getText().toString());
        assertEquals("80% to 78% (-2.0%)", activity.capacityView.getText().toString());
        assertEquals("-1.0% per hour", activity.rateView.getText().toString());
        assertTrue(activity.timeView.getText().toString().startsWith("02:00:0"));
        assertEquals("STATISTICS SINCE UNPLUGGED", activity.statsView.getText().toString());
        assertEquals("01:00:00", activity.sotView.getText().toString());
        assertEquals("stop", activity.toggleButton.getText().toString());
        assertEquals(0, activity.toggleButton.getTag());
        // Discharging: max is the more negative, and the range spans it and 0 with 10 mA padding.
        assertEquals(-370, activity.plot.rangeMin);
        assertEquals(10, activity.plot.rangeMax);
        assertEquals(BoundaryMode.FIXED, activity.plot.rangeMode);

        broadcasts.a(work("500", "510", "480", "520", "40", "42", System.currentTimeMillis() - 3600000, "3600.0"));
        idle();
        assertEquals("STATISTICS SINCE PLUGGED", activity.statsView.getText().toString());
        assertEquals("01:00:00", activity.sotView.getText().toString());
        assertEquals("2.0% per hour", activity.rateView.getText().toString());
        // Charging widens the range up to the highest max and keeps the lowest point seen.
        assertEquals(-370, activity.plot.rangeMin);
        assertEquals(530, activity.plot.rangeMax);

        for (int i = 0; i < 60; i++) {
            broadcasts.a(work("500", "" + i, "480", "520", "40", "42", System.currentTimeMillis(), "3600.0"));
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
        assertEquals("-- mA", activity.currentView.getText().toString());

        battery(BatteryManager.BATTERY_STATUS_CHARGING, 80, 500000);
        assertEquals(View.GONE, activity.sotView.getVisibility());
        assertEquals(View.GONE, activity.sotSecondaryView.getVisibility());
        assertEquals(View.GONE, activity.extraView.getVisibility());
        assertEquals("measuring", activity.currentView.getText().toString());
        assertEquals("measuring", activity.averageView.getText().toString());

        activity.currentView.setText("500 mA");
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 81, 500000);
        assertEquals("500 mA", activity.currentView.getText().toString());

        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 81, -350000);
        assertEquals(View.VISIBLE, activity.extraView.getVisibility());
        assertEquals("measuring", activity.currentView.getText().toString());
    }
}
