package com.miredor.electron;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * The host's part that Android plays on a device: the battery's status, level and CURRENT_NOW, an
 * ANDROID_ID, creating the service that the app starts, and a main looper that keeps pace with the
 * real clock (the code times sessions with Calendar).
 */
final class Host {

    private Host() {
    }

    /** Sends the sticky ACTION_BATTERY_CHANGED and sets CURRENT_NOW in µA. */
    static void battery(Context context, int status, int level, long currentNow) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(batteryManager).setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, currentNow);
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
        context.sendStickyBroadcast(intent);
    }

    /** The Google Form's stand-in: records each posted entry and answers 200, as the form does. */
    static MockWebServer form() {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("<html>Your response has been recorded.</html>");
            }
        });
        return server;
    }

    static void androidId(Context context, String id) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /**
     * Hands the next intent that the app passed to startService to the service, creating it when
     * none runs, and destroys it once it stopped itself. Returns the controller of the running one.
     */
    static ServiceController<ForegroundService> deliver(Application app, ServiceController<ForegroundService> running) {
        Intent intent = shadowOf(app).getNextStartedService();
        if (running == null) {
            running = Robolectric.buildService(ForegroundService.class, intent).create();
        }
        running.withIntent(intent).startCommand(0, 1);
        if (shadowOf(running.get()).isStoppedBySelf()) {
            running.destroy();
            return null;
        }
        return running;
    }

    /** Runs the main looper for the given real time, in step with the real clock. */
    static void run(long millis) throws InterruptedException {
        long start = System.currentTimeMillis();
        long done = 0;
        while (done < millis) {
            Thread.sleep(10);
            long now = Math.min(System.currentTimeMillis() - start, millis);
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(now - done));
            done = now;
        }
    }
}
