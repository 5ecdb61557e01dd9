package com.miredor.electron;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The host's part that Android plays on a device: the battery's status, level and CURRENT_NOW, an
 * ANDROID_ID, creating the service that the app starts, a main looper that keeps pace with the real
 * clock (the code times sessions with Calendar), and the Google Form's stand-in at form.server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    Application app;
    MockWebServer form;
    ActivityController<MainActivity> screen;
    MainActivity activity;
    ServiceController<ForegroundService> service;

    @Before
    public void setUpHost() throws Exception {
        // Each test starts the app's process anew, so the last test's local broadcasts go with it.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-id");
        startForm(0);
    }

    @After
    public void tearDownHost() throws IOException {
        form.shutdown();
        System.clearProperty("form.server");
    }

    /**
     * The Google Form's stand-in: records each posted entry and answers 200, as the form does.
     * Port 0 takes a free one.
     */
    void startForm(int port) throws IOException {
        form = new MockWebServer();
        form.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("<html>Your response has been recorded.</html>");
            }
        });
        form.start(port);
        System.setProperty("form.server", form.url("/").toString());
    }

    /** Sends the sticky ACTION_BATTERY_CHANGED and sets CURRENT_NOW in µA. */
    void battery(int status, int level, long currentNow) {
        BatteryManager batteryManager = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(batteryManager).setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, currentNow);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
    }

    /** Opens the main screen, as the launcher does. */
    void open() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
    }

    /** Presses the Start or Stop button and hands the intent that it sends to the service. */
    void press() {
        activity.toggleButton.performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(ForegroundService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
        if (shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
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

    /** Runs what the main looper has due now. */
    static void idle() {
        ShadowLooper.shadowMainLooper().idle();
    }

    /** Runs the main looper for the given time at once, as the clock does not matter. */
    static void idle(long millis) {
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(millis));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The body of the next entry that the form's stand-in receives, as it was sent. */
    String nextBody() throws InterruptedException {
        return form.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
    }

    Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    void write(String name, String text) throws IOException {
        try (FileOutputStream out = app.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes());
        }
    }

    String file(String name) throws IOException {
        File file = app.getFileStreamPath(name);
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : null;
    }
}
