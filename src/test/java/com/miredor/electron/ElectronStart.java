package com.miredor.electron;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs Electron in Robolectric as a user would, with the Google Form's stand-in
 * (MockWebServer) at form.server. Options (-D): status (2 charging, 3 discharging, 5 full; 3),
 * level (80), current (CURRENT_NOW in µA; -350000), seconds (8), offline (false: true runs a
 * first session with the form stand-in down, then a second one with it up).
 * Not run by the test command: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class ElectronStart {

    Application app;
    MainActivity activity;
    MockWebServer form = Host.form();

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.battery(app, Integer.getInteger("status", 3), Integer.getInteger("level", 80),
                Long.getLong("current", -350000L));
        Host.androidId(app, "example-device");
        form.start();
        System.setProperty("form.server", form.url("/").toString());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("Opened");
        if (!activity.toggleButton.isEnabled()) {
            Host.run(5500);
            print("After calibration");
        }
        boolean offline = Boolean.getBoolean("offline");
        int port = form.getPort();
        if (offline) {
            form.shutdown();
            System.out.println("Form stand-in stopped");
        }
        session();
        if (offline) {
            form = Host.form();
            form.start(port);
            System.out.println("Form stand-in started again");
            session();
        }
        form.shutdown();
    }

    void session() throws Exception {
        activity.toggleButton.performClick();
        ServiceController<ForegroundService> service = Host.deliver(app, null);
        Host.run(Integer.getInteger("seconds", 8) * 1000L);
        print("Running");
        activity.toggleButton.performClick();
        Host.deliver(app, service);
        Host.run(1000);
        print("Stopped");
        RecordedRequest request;
        while ((request = form.takeRequest(1, TimeUnit.SECONDS)) != null) {
            System.out.println("Form received " + request.getPath() + ":\n  "
                    + URLDecoder.decode(request.getBody().readUtf8(), "UTF-8").replace("&", "\n  "));
        }
        File temp = app.getFileStreamPath("temp.txt");
        System.out.println("temp.txt: " + (temp.exists() ? new String(Files.readAllBytes(temp.toPath())) : "(none)"));
    }

    void print(String title) {
        System.out.println("== " + title);
        System.out.println("  button: " + activity.toggleButton.getText() + (activity.toggleButton.isEnabled() ? "" : " (disabled)"));
        System.out.println("  " + activity.statsView.getText());
        System.out.println("  current " + activity.currentView.getText() + ", average " + activity.averageView.getText()
                + ", min " + activity.minView.getText() + ", max " + activity.maxView.getText());
        System.out.println("  capacity " + activity.capacityView.getText() + ", rate " + activity.rateView.getText()
                + ", time " + activity.timeView.getText() + ", screen on " + activity.sotView.getText());
        System.out.println("  plot points: " + activity.series.size());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        System.out.println("  notification: " + (notification == null ? "(none)"
                : shadowOf(notification).getContentTitle() + " | " + shadowOf(notification).getContentText()
                + " | " + notification.extras.getCharSequence(Notification.EXTRA_INFO_TEXT)));
    }
}
