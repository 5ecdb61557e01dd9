package com.miredor.electron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;

import java.net.URLDecoder;

public class SessionTest extends Host {

    static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;

    long works;

    @Before
    public void openDischarging() {
        battery(DISCHARGING, 80, -350000);
        open();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                works++;
            }
        }, new IntentFilter("work"));
    }

    @Test
    public void startGoesForegroundAndSamplesFromThreeSeconds() {
        press();
        ForegroundService s = service.get();
        assertEquals(1, shadowOf(s).getLastForegroundNotificationId());
        assertEquals("Live current: -- mA", shadowOf(shadowOf(s).getLastForegroundNotification()).getContentTitle());
        assertEquals(1, s.direction);
        assertEquals("Stop", text(activity.toggleButton));
        assertEquals("measuring", text(activity.currentView));

        idle(2990);
        assertEquals(0, works);
        // The first second holds 99 samples of -350 mA.
        idle(1000);
        assertEquals(1, works);
        assertEquals("-346 mA", text(activity.currentView));
    }

    @Test
    public void eachSecondShowsReadingsOnScreenAndInTheNotification() throws Exception {
        press();
        run(4500);
        battery(DISCHARGING, 79, -350000);
        run(1600);

        Notification notification = notification();
        assertEquals("Live current: -350 mA", shadowOf(notification).getContentTitle());
        assertEquals("Click here for more info", shadowOf(notification).getContentText());
        assertEquals("80%", notification.extras.getCharSequence(Notification.EXTRA_INFO_TEXT));
        assertEquals("-350 mA", text(activity.currentView));
        assertTrue(text(activity.averageView).matches("-34[89] mA"));
        assertEquals("-346 mA", text(activity.minView));
        assertEquals("-350 mA", text(activity.maxView));
        assertEquals("80% to 79% (-1.0%)", text(activity.capacityView));
        assertTrue(text(activity.rateView).matches("-\\d+\\.\\d+% per hour"));
        assertTrue(text(activity.timeView).matches("00:00:0[5-7]"));
        assertTrue(text(activity.sotView).matches("00:00:0[5-7]"));
        assertEquals("STATISTICS SINCE UNPLUGGED", text(activity.statsView));
        assertEquals(works, activity.series.size());
        assertEquals(-360, activity.plot.rangeMin);
        assertEquals(10, activity.plot.rangeMax);
    }

    @Test
    public void plugInUploadsTheSessionAndSamplesAgainAfterFiveSeconds() throws Exception {
        press();
        run(4500);
        battery(CHARGING, 80, 500000);
        ForegroundService s = service.get();
        assertEquals(-4000L, (long) s.maxCurrent);
        assertEquals(4000L, (long) s.minCurrent);
        assertEquals(0.0, s.totalTime, 0.0);
        assertEquals(View.GONE, activity.sotView.getVisibility());
        assertEquals("measuring", text(activity.currentView));

        String body = URLDecoder.decode(nextBody(), "UTF-8");
        String[] fields = body.split("&");
        assertEquals(12, fields.length);
        assertTrue(body, body.startsWith("entry.812463456=robolectric&entry.2087904961=35&entry.665743796=device-id&"));
        assertTrue(body, body.contains("&entry.1222331487=80&entry.516070474=80&entry.345825598=-34"));
        assertTrue(body, body.contains("&entry.1591761559=3&"));
        assertTrue(body, body.endsWith("&entry.1667302856=0.9.5"));
        assertTrue(body, Double.parseDouble(fields[7].split("=")[1]) >= 3.0);

        long before = works;
        idle(4900);
        assertEquals(before, works);
        idle(1100);
        assertEquals(before + 1, works);
        assertEquals("495 mA", text(activity.currentView));
        assertEquals("495 mA", text(activity.maxView));
        assertEquals("495 mA", text(activity.minView));
        assertEquals("STATISTICS SINCE PLUGGED", text(activity.statsView));
    }

    /**
     * Takes the samples up to the service's next per-second update, one a call as its handler
     * would, and delivers the update. Each sample's own re-post is dropped, as the screen's redraws
     * move the looper's clock on.
     */
    void second() {
        ForegroundService s = service.get();
        do {
            s.samplingTask.run();
            s.handler.removeCallbacks(s.samplingTask);
        } while (s.started % 100 != 0);
        idle();
    }

    @Test
    public void minMaxAndAverageFollowTheStatus() {
        press();
        battery(DISCHARGING, 80, -300000);
        second();
        battery(DISCHARGING, 80, -500000);
        second();
        battery(DISCHARGING, 80, -400000);
        second();
        // Discharging: max is the most negative second, min the least negative; the first second
        // holds 99 samples.
        assertEquals("-500 mA", text(activity.maxView));
        assertEquals("-297 mA", text(activity.minView));
        assertEquals("-399 mA", text(activity.averageView));

        battery(CHARGING, 80, 300000);
        second();
        battery(CHARGING, 80, 500000);
        second();
        battery(CHARGING, 80, 400000);
        second();
        assertEquals("500 mA", text(activity.maxView));
        assertEquals("297 mA", text(activity.minView));
        assertEquals("399 mA", text(activity.averageView));

        // Full: no reset, plain highest and lowest.
        battery(BatteryManager.BATTERY_STATUS_FULL, 100, 100000);
        second();
        battery(BatteryManager.BATTERY_STATUS_FULL, 100, -100000);
        second();
        assertEquals("500 mA", text(activity.maxView));
        assertEquals("-100 mA", text(activity.minView));
        assertEquals("0 mA", text(activity.averageView));
    }

    @Test
    public void firstDeliveryLoadsDirectionAndOnlyAChangeResets() throws Exception {
        write("rev.txt", "-1000");
        battery(DISCHARGING, 80, 450);
        press();
        ForegroundService s = service.get();
        assertEquals(-1000, s.direction);
        idle(3990);
        assertEquals("-445 mA", text(activity.currentView));

        long started = s.started;
        battery(DISCHARGING, 79, 450);
        assertEquals(started, (long) s.started);
        // Max starts at the reading when the session started.
        assertEquals("-450 mA", text(activity.maxView));
        assertEquals(0, form.getRequestCount());
    }

    @Test
    public void screenOffPausesSamplingOnlyWhileNotCharging() {
        press();
        idle(4000);
        long n = works;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(3000);
        assertEquals(n, works);
        assertFalse(service.get().sampling);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(1000);
        assertEquals(n + 1, works);

        battery(CHARGING, 80, 500000);
        idle(6000);
        n = works;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(2000);
        assertEquals(n + 2, works);
    }

    @Test
    public void stopEndsTheServiceAndUploadsWhatTheScreenShowed() throws Exception {
        press();
        run(4500);
        String average = text(activity.averageView).replace(" mA", "");
        String total = activity.totalTimeText;
        ForegroundService s = service.get();
        press();

        assertNull(service);
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertNull(notification());
        for (View view : new View[] {activity.currentView, activity.averageView, activity.minView, activity.maxView}) {
            assertEquals("-- mA", text(view));
        }
        for (View view : new View[] {activity.sotView, activity.rateView, activity.capacityView, activity.timeView}) {
            assertEquals("--", text(view));
        }
        assertEquals("Start", text(activity.toggleButton));
        assertEquals(0, activity.series.size());
        assertEquals(1, activity.plot.series.size());
        assertEquals(View.GONE, activity.plot.getVisibility());
        idle(5000);
        assertEquals(0, activity.series.size());

        String body = URLDecoder.decode(nextBody(), "UTF-8");
        assertTrue(body, body.contains("&entry.1222331487=80&entry.516070474=80&entry.345825598=" + average
                + "&entry.707895909=" + total + "&entry.1591761559=3&"));
    }

    @Test
    public void returningEmptiesThePlotAndTheNotificationOpensTheScreen() throws Exception {
        press();
        idle(5000);
        assertEquals(2, activity.series.size());

        PendingIntent tap = notification().contentIntent;
        tap.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        screen.pause().stop().restart().resume();
        assertEquals(0, activity.series.size());
        assertEquals(1, activity.plot.series.size());
        idle(1000);
        assertEquals(1, activity.series.size());
    }
}
